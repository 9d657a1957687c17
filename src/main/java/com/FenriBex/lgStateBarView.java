/*
 * Shows a status bar made of an icon, a satellite count and a status text, driven by a mode code
 * and a satellite number. setState picks the State value, colours, text and icon index, then calls
 * setFrame. setFrame centres icon plus text horizontally using the size stored by setLayoutParams.
 * The two methods share mWidth, mHeight and Idn, which stay at -1 until setLayoutParams receives a
 * fixed pixel size.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.util.Locale;

public class lgStateBarView extends FrameLayout
{
    private final static String TAG = "lgStateBarView";
    private Context  Cntx;
    /**
     * setState only assigns Optical, WeakGps or Normal, so NoGps holds only until the first call
     * with mode 0, 1 or 2.
     */
    public State state = State.NoGps;

    public enum State
    {
        Normal,
        WeakGps, NoGps,
        Optical
    }

    private lxTextImg StaIcon;
    private TextView  StaTx;
    private TextView  StaNum;

    public lgStateBarView( Context context )
    {
        super( context );
        Init( context );
    }

    public lgStateBarView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        Init( context );
    }


    public lgStateBarView( Context context, AttributeSet attrs,
                           int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        Init( context );
    }

    private void Init( Context C )
    {
        Cntx = C;
        View v = LayoutInflater.from( Cntx ).inflate( R.layout.lg_state_view, this, true );
        StaIcon = v.findViewById( R.id.lgStateIcon );
        StaNum = v.findViewById( R.id.lgStateNum );
        StaTx = v.findViewById( R.id.lgStateTx );
        // ImgIds is already filled here because field initializers run after super() and before
        // the constructor calls Init.
        StaIcon.Set( ImgIds );
    }

    /**
     * Index 0 is a red shade, 1 a yellow shade and 2 a green shade; setState uses only indices 1
     * and 2.
     */
    private int[] txtCor = { 0xffff5b5b, 0xffffd800, 0xff48ff00 };
    /**
     * The order is no GPS, weak, normal, optical; setState passes 1, 2 and 3 for the last three.
     */
    private int[] ImgIds = {
            R.mipmap.no_gps, R.mipmap.weak_gps, R.mipmap.nor_gps,
            R.mipmap.optical_icon
    };

    public void setState( int Mode, int SatNum )
    {
        // The count text is updated for every mode, including modes 0 and 2 (where it is hidden)
        // and any unmatched mode.
        StaNum.setText( String.format( Locale.ENGLISH, "%d", SatNum ) );

        // Modes 0 and 2 both give State.Optical and differ only in the status string.
        if( Mode == 0 ) {
            state = State.Optical;
            StaTx.setTextColor( txtCor[1] );
            StaTx.setText( Cntx.getString( R.string.bar_state_NoOpt ) );
            StaIcon.setState( 3 );
            StaNum.setVisibility( GONE );
        }

        if( Mode == 1 ) {
            StaNum.setVisibility( VISIBLE );
            // Five or fewer satellites counts as weak; for example, 5 gives yellow WeakGps and 6
            // gives green Normal.
            if( SatNum <= 5 ) {
                state = State.WeakGps;
                StaTx.setTextColor( txtCor[1] );
                StaTx.setText( Cntx.getString( R.string.bar_state_WeakGps ) );
                StaIcon.setState( 1 );
                StaNum.setTextColor( txtCor[1] );
            }
            else {
                state = State.Normal;
                StaTx.setTextColor( txtCor[2] );
                StaTx.setText( Cntx.getString( R.string.bar_state_NorGps ) );
                StaIcon.setState( 2 );
                StaNum.setTextColor( txtCor[2] );
            }
        }

        if( Mode == 2 ) {
            state = State.Optical;
            StaTx.setTextColor( txtCor[1] );
            StaTx.setText( Cntx.getString( R.string.bar_state_Optical ) );
            StaIcon.setState( 3 );
            StaNum.setVisibility( GONE );
        }

        // The text and the icon width depend on the state, so the layout is redone with the stored
        // size.
        setFrame( mWidth, mHeight );
    }

    private float mWidth  = -1;
    private float mHeight = -1;
    private float Idn     = -1;

    private void setFrame( float W, float H )
    {
        StaTx.setTextSize( TypedValue.COMPLEX_UNIT_PX, H * 0.4f );
        // With H = 40 in a GPS state: text 16 px, icon 40 tall by 60 wide; in Optical the icon is
        // 24 by 24.
        float l = (state == State.Optical) ? H * 0.6f : H;
        float ImgW = (state == State.Optical) ? l : l * 1.5f;

        float TxLen = lgUtil.RefitText( StaTx );
        float bxw = ImgW + TxLen + Idn;
        // bxw adds Idn once, while StaTx below is placed 3 * Idn past the icon.
        float x = (W - bxw) / 2;
        Log.d( TAG, "setFrame: " + (state == State.Optical) );
        Log.d( TAG, "setFrame: " + TxLen );
        lgUtil.setViewFLayout( x, 0.5f * (H - l), ImgW, l, StaIcon );
        // The count sits over the top half of the icon area.
        lgUtil.setViewFLayout( x, 0, ImgW, 0.5f * l, StaNum );
        lgUtil.setViewFLayout( x + ImgW + Idn * 3, 0, TxLen, H, StaTx );

        StaNum.setTextSize( TypedValue.COMPLEX_UNIT_PX, H * 0.3f );
    }

    @Override public void setLayoutParams( ViewGroup.LayoutParams params )
    {
        super.setLayoutParams( params );
        if( params.width < 0 || params.height < 0 ) return;

        mWidth = params.width;
        mHeight = params.height;
        // Idn is the gap unit, 15% of the height; for example, 6 px when the height is 40.
        Idn = mHeight * 0.15f;
        setFrame( mWidth, mHeight );
    }
}
