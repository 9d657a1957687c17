/*
 * Help screen with a back button and a language-specific document image. onFindView picks the
 * image from the locale and wires the back button, and onSetLayout places the bar and image from
 * inherited size fields.
 */
package com.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgLocal;
import com.cybeRel.lgUtil;
import com.elveNia.lxImg;

public class ActRemoteDoc extends ActBasic {

	private String lan;

	private FrameLayout TopBar;
	private lxImg backBtn;
	private TextView title;
	private ImageView DocImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_remotedoc);

		onFindView();

		onSetLayout();
	}

	private void onFindView() {

		TopBar = findViewById(R.id.ActRemoteDocTopBar);
		backBtn = findViewById(R.id.ActRemoteDocBackBtn); backBtn.Init(false, R.mipmap.stplaydoc_back_nor, R.mipmap.stplaydoc_back_nor);
		title = findViewById(R.id.ActRemoteDocTitle);
		DocImg = findViewById(R.id.ActRemoteDocDocImg);

		// Only "zh", "en" and "de" pick an image; any other code leaves DocImg without a
		// background.
		lan = lgLocal.getLanguage(this);

		switch (lan) {
			case "zh":{ DocImg.setBackgroundResource(R.mipmap.remote_doc);
				break;
			}
			case "en":{ DocImg.setBackgroundResource(R.mipmap.rtca_cbg_en);
				break;
			}
			case "de":{ DocImg.setBackgroundResource(R.mipmap.rtca_cbg_de);
				break;
			}
			default:{ break;
			}
		}

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void onSetLayout() {
		// Bar height is 11% of Vy; the bar is inset by 7% of Vx on each side and sits half a bar
		// from the top.
		float nS = Vy * 0.11f;

		lgUtil.setViewFLayout(Vx * 0.07f, nS * 0.50f,
				Vx - Vx * 0.07f * 2.0f, nS, TopBar);
		lgUtil.setViewFLayout(Idn, 0, nS, nS, backBtn);
		lgUtil.setViewFLayout(0, 0,  Vx - Vx * 0.07f * 2.0f, nS, title);

		// The image height is whatever remains of Vy after 1.5 bars and six Idn. Its width is 1.5
		// times that height, centred horizontally, and its top is 1.5 bars plus three Idn down.
		lgUtil.setViewFLayout((Vx - ((Vy - nS * 1.5f - Idn * 6f ) * 1.5f)) / 2.0f, nS * 1.5f + Idn * 3f,
				((Vy - nS * 1.5f - Idn * 6f ) * 1.5f), Vy - nS * 1.5f - Idn * 6f, DocImg);

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,  nS * 0.50f);
		// Rounds the bar's corners with a radius of 30% of its height.
		lgUtil.setRadius(0xff338da8, 0,
				0xff338da8, nS * 0.3f, TopBar);
	}

}
