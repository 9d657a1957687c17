/*
 * Builds fixed-size rows of white, centered text from a plain list and reports a tap on a row
 * through OnItemClick with that row's position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Resolution list of the settings panel: one row per entry showing the number (e.g. "1080"),
 * itemH high and itemW wide. Row clicks go to OnItemClick with the row's position.
 */
public class lgResltionAdapter extends BaseAdapter {
    /**
     * Called from the row's own click listener, with the tapped TextView as view.
     */
    public interface OnItemClick {
        void OnItemClick(View view, int position);
    }

    private Context mContext;
    /**
     * Must not be null, because getCount reads its size directly; each element is shown through
     * String.valueOf.
     */
    private List mList;
    private float ItemH, ItemW;
    private OnItemClick mOnItemClick = null;

    public lgResltionAdapter(Context context, List list, float itemH, float itemW) {
        mContext = context;
        mList = list;
        ItemH = itemH;
        ItemW = itemW;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setLayoutParams(new AbsListView.LayoutParams((int) ItemW, (int) ItemH));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            // The text is 40% of the row height, e.g. 40 px in a 100 px row.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ItemH * 0.4f);
        }
        tv.setText(String.valueOf(mList.get(position)));
        // The listener is set on every bind, not only when the row is created, so a recycled row
        // reports its new position rather than the one it was first built for.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClick != null)
                    mOnItemClick.OnItemClick(v, position);
            }
        });
        return tv;
    }
}
