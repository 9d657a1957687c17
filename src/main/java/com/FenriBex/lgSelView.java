/*
 * Shows a message line above a selection button row and passes the button row's selection index to
 * a listener the caller registers. Init inflates the layout into this view and sends each click
 * from lxSelBtn to the listener. Set fills in the colours, labels and message. setLayoutParams
 * places the two children and sizes the text once a fixed pixel size is known.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class lgSelView
    extends FrameLayout
{
    public interface onSelBtnClick
    {
        public void onClick( int Sel );
    }

    /**
     * Stays null until setOnBtnClick is called, so earlier clicks are dropped by the null check in
     * Init.
     */
    private onSelBtnClick Interface;
    private Context Cntx;
    private FrameLayout MainV;
    private TextView Msg;
    private lxSelBtn SelBtn;

    public void setOnBtnClick( onSelBtnClick I )
    {
        Interface = I;
    }

    public lgSelView( Context context )
    {
        super( context );
        Init( context );
    }

    public lgSelView( Context context,
                      AttributeSet attrs )
    {
        super( context, attrs );
        Init( context );
    }

    public lgSelView( Context context, AttributeSet attrs,
                      int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        Init( context );
    }

    private void Init( Context C )
    {
        Cntx = C;
        // Inflating with attachToRoot true returns this view itself, so the lookups below search
        // this view's own inflated children.
        View v = LayoutInflater.from( Cntx ).inflate( R.layout.lgsel_view, this, true );

        MainV = v.findViewById( R.id.lgSelViewMianV );
        Msg = v.findViewById( R.id.lgSelViewMsg );
        SelBtn = v.findViewById( R.id.lgSelViewSelBtn );
        // The anonymous listener reads Interface at click time, so a listener registered after
        // Init still gets the clicks.
        SelBtn.setOnBtnClick( new lxSelBtn.onBtnClick()
        {
            @Override public void onClick( int Sel )
            {
                if( Interface != null ) Interface.onClick( Sel );
            }
        } );
    }

    public void Set( int DefSel, int[] cor, int[] tcor, String bt1, String bt2,
                     String bt3, String msg )
    {
        SelBtn.Set( DefSel, cor, tcor, bt1, bt2, bt3 );
        Msg.setText( msg );
    }

    @Override public void setLayoutParams( ViewGroup.LayoutParams params )
    {
        super.setLayoutParams( params );
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so layout happens only for
        // explicit pixel sizes.
        if( params.width < 0 || params.height < 0 ) return;

        float W = params.width;
        float H = params.height;

        // With W = 500 and H = 80, Pd = 10: Msg fills the top 40 px, SelBtn the bottom 40 px, and
        // the text is 20 px.
        float Pd = W * 0.02f;

        lgUtil.setViewFLayout( Pd, 0, W - Pd, H / 2, Msg );
        lgUtil.setViewFLayout( Pd, H / 2, W - Pd, H / 2, SelBtn );

        Msg.setTextSize( TypedValue.COMPLEX_UNIT_PX, H * 0.25f );
    }
}
