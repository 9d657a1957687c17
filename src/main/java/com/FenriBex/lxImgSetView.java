/*
 * Shows a rounded settings panel with a title, a divider, brightness and saturation sliders and a
 * back button, over a full-size backdrop. Init inflates the layout, sets both sliders to 0 to 100
 * and makes this view their callback. When a slider changes, onlx2bSliderValueChange builds a
 * command string and sends it through Callback when the touch ends, or passes the raw slider event
 * on if there is no command. onSetDataInFo sets the slider positions from the stream settings.
 * setLayoutParams sizes the panel from the view height.
 */
package com.FenriBex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixviVan.lgPro;
import com.cybeRel.lgUtil;
import com.elveNia.FilletFrameLayout;
import com.elveNia.lx2ImgSlider;
import com.symax30.R;

public class lxImgSetView
        extends FrameLayout
        implements lx2ImgSlider.Callback
{
    private final static String TAG = "lxImgSetView";
    //=============================本类的私有变量===================================
    private Context     Cntx        = null;
    private FrameLayout MainView    = null;  //最底层的View
    private FilletFrameLayout CtrlView = null;

    private TextView         title      = null;  //标题
    private View             line       = null;
    private lx2ImgSlider     Brightness = null;  //亮度设置
    private lx2ImgSlider     Saturation = null;  //饱和度设置
    private TextView         backBtn    = null;  //返回按钮

    //========================================构造方法==========================================
    public lxImgSetView( Context context )
    {
        super( context );
        Init( context );
    }

    public lxImgSetView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        Init( context );
    }

    public lxImgSetView( Context context, AttributeSet attrs,
                         int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        Init( context );
    }


    //===============================接口类===================================
    public interface Callback
    {
        public void  onlxSettingViewCmdCbk( lxImgSetView V, int KId, String Cmd );
        public void  onlxSettingSliderCbk( lxImgSetView V, lx2ImgSlider S, lx2ImgSlider.Ev E);
    }

    /**
     * Public, so callers can assign it directly as well as through setCallback. It stays null
     * until then, and the null checks skip events.
     */
    public Callback Interface = null;

    //设置回调接口
    public void setCallback( Callback I )
    {
        Interface = I;
    }

    //初始化类实例
    private void Init( Context C )
    {
        Cntx = C;
        // With attachToRoot true the inflater returns this view, which is why line can be found
        // with findViewById on this.
        View v = LayoutInflater.from( Cntx ).inflate( R.layout.lx_imgset_view, this, true );

        MainView = v.findViewById( R.id.lxImgSetViewMainView );
        CtrlView = v.findViewById( R.id.lxImgSetViewCtrlView );
        title = v.findViewById( R.id.lxImgSetViewTitle );

        Brightness = v.findViewById( R.id.lxImgSetViewBrightness );
        // Both sliders get an icon and a label string from resources.
        Brightness.Init2Img( R.mipmap.set_brig_icon,
                Cntx.getString( R.string.set_Brightness ), 1 );

        Saturation = v.findViewById( R.id.lxImgSetViewSaturation );
        Saturation.Init2Img( R.mipmap.set_saturation_icon,
                Cntx.getString( R.string.set_Saturation ), 1 );

        backBtn = v.findViewById( R.id.lxImgSetViewbackBtn );
        line = findViewById( R.id.lxImgSetViewLine );

        // Passes 0 and 100 as the bounds for both sliders, the same scale the stored brightness
        // and saturation values are set on.
        Brightness.setBomLimit( 0, 100, null, null );
        Saturation.setBomLimit( 0, 100, null, null );

        title.setText( C.getString( R.string.set_Title ) );
        backBtn.setText( C.getString( R.string.set_back ) );

        onClick();
    }

    //设置点击事件
    private void onClick()
    {
        // The sliders report value changes to this view, which turns them into commands in
        // onlx2bSliderValueChange.
        Brightness.Interface = this;
        Saturation.Interface = this;

        // 拦截点击，不让其穿透到下层
        MainView.setOnClickListener( new OnClickListener()
        {
            @Override public void onClick( View v )
            {

            }
        } );

        backBtn.setOnClickListener( new OnClickListener()
        {
            @Override public void onClick( View v )
            {
                // Hides the whole panel, backdrop included, so it stops taking touches until
                // something makes it visible again.
                setVisibility( GONE );
            }
        } );
    }

    public void onSetDataInFo( lgPro.lgExtendCfg.Mjx jx, lgPro pro )
    {
        // Both arguments must be non-null; otherwise the sliders keep their current values.
        if( jx == null || pro == null ) return;
        Brightness.setValue( pro.mStreamCfig.StBrightness );
        Saturation.setValue( pro.mStreamCfig.StSaturation );

        Log.d( TAG, "onSetDataInFo: Brightness:" + pro.mStreamCfig.StBrightness + "   Contrast:" + pro.mStreamCfig.StContrasts + "   Saturation:" + pro.mStreamCfig.StSaturation );
    }

    @Override public void setLayoutParams( ViewGroup.LayoutParams params )
    {
        super.setLayoutParams( params );
        // Only explicit pixel sizes are laid out; MATCH_PARENT and WRAP_CONTENT are negative.
        if( params.width < 0 || params.height < 0 ) return;
        float W = params.width;
        float H = params.height;

        // The panel is 60% of the height and 1.5 times as wide. For H = 1000: CW = 900, CH = 600,
        // title 150, gap 24, each slider 120, button 180 by 90.
        float CW = H * 0.6f * 1.5f;
        float CH = H * 0.6f;
        float name_height = CH * 0.25f;
        float mBombL = CH * 0.04f;
        float UnitTool_height = CH * 0.2f;
        float btX = CH * 0.15f; //按钮的高度
        float btW = btX * 2f; //按钮的宽度

        CtrlView.setRound( CW * 0.1f, CH * 0.1f );
        lgUtil.setViewFLayout( (W - CW) * 0.5f,
                (H - CH) * 0.5f, CW, CH, CtrlView );
        lgUtil.setViewFLayout( 0, 0, CW, name_height, title );
        lgUtil.setViewFLayout( 0, name_height + 0, CW, 2, line );
        lgUtil.setViewFLayout( 0, name_height + mBombL, CW, UnitTool_height, Brightness );
        // Each slider sits below the item before it plus one mBombL gap; for H = 1000, brightness
        // is at y 174 and saturation at y 318.
        lgUtil.setViewFLayout( 0, name_height + mBombL + UnitTool_height + mBombL, CW, UnitTool_height, Saturation );
        // Centred horizontally with its bottom 0.5·btX above the panel bottom; for H = 1000 that
        // is (360, 465).
        lgUtil.setViewFLayout( (CW - btW) / 2, CH - (btX * 1.5f + 0), btW, btX, backBtn );

        title.setTextSize( TypedValue.COMPLEX_UNIT_PX, name_height * 0.35f );
        backBtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, name_height * 0.25f );

        // The button gets a translucent background with corners at 20% of its height, and a
        // lighter text colour while pressed.
        lgUtil.setRadius( 0x55FF_FFFF, 0, 0x55FF_FFFF, btX * 0.2f, backBtn );
        lgUtil.setTextClickClr( Cntx, backBtn, 0xFFEA_EAEA, 0x55EA_EAEA );

    }

    @Override
    public void onlx2bSliderValueChange( lx2ImgSlider S, lx2ImgSlider.Ev E )
    {
        String CMd = null;
        // Compares by reference to tell which slider fired; the value is cast to int, which drops
        // any fraction.
        if( Brightness == S ) {
            CMd = lgPro.lgStrSet.getSetBrightnessCmd( (int) S.Value );
        }

        if( Saturation == S ) {
            CMd = lgPro.lgStrSet.getSetSaturationCmd( (int) S.Value );
        }

        Log.d( TAG, "onlx2bSliderValueChange: " + TextUtils.isEmpty( CMd ) );
        // No command means the slider is neither of the two, or the builder returned null or an
        // empty string. In that case every event is passed through unchanged.
        if( TextUtils.isEmpty( CMd ) ) {
            if( Interface != null )
                Interface.onlxSettingSliderCbk( this, S, E );
        }
        else {
            // Commands are sent only on TUp, so dragging produces one command per release instead
            // of one per change.
            if( E != lx2ImgSlider.Ev.TUp ) return;
            if( Interface != null ) {
                Log.i( TAG, "自定义效果: " + CMd );
                // The command goes out with the key id from lgPro.lgStrSet.getKId().
                Interface.onlxSettingViewCmdCbk( this, lgPro.lgStrSet.getKId(), CMd );
            }
        }
    }
}
