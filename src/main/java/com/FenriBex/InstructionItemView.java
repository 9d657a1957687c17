/*
 * A FrameLayout that inflates a text view and a line view into itself, then splits its own pixel
 * size between them along one edge. Set picks the text and the edge, while setLp and
 * setLayoutParams recompute both frames through onSetFrame, so changes to the edge show only after
 * one of those runs.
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

public class InstructionItemView extends FrameLayout {

    private Context Cntx;
    private TextView instrctTx;
    private View    line ;

    public  enum LnDrct{
        Top,
        Left,
        Right,
        Bottom;
    }
    private LnDrct Drct = LnDrct.Left;
    private float lp = 0.5f;
    /**
     * Stays 0 until setLayoutParams receives an explicit size.
     */
    private float mW ;
    private float mH ;

    public InstructionItemView(Context context) {
        super(context);
        Init(context);
    }

    public InstructionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public InstructionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context cntx){

        Cntx = cntx;
        LayoutInflater inflate = LayoutInflater.from(cntx);
        // Attaching to this view makes the inflated children its own, so the lookups below search
        // this view.
        View           view    = inflate.inflate(R.layout.intructionitem_view , this, true);

       instrctTx =  (TextView)view.findViewById(R.id.InstructionItemViewInstructTx);
       line      =            view.findViewById(R.id.InstructionItemViewLine       );

    }

    public void Set(int ResourceId , LnDrct lDrct){

        instrctTx.setText(ResourceId);
        // The new edge is not applied here; it waits for the next setLp or setLayoutParams call.
        Drct = lDrct;

        Log.d("InstructionItemView","Set: " + Cntx.getAssets() );
    }


    public void setLp(float p){
        lp = p ;
        onSetFrame();
    }

    public void setTxSize(float Size){
        // Pixel units, so the size is not scaled by the user's font setting.
        instrctTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,Size);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes are stored and
        // used for placement.
        if(params.width <0 || params.height < 0 )
            return;
        mW = params.width;
        mH = params.height;
        onSetFrame();
    }

    // Places the 3px line and the text side by side according to Drct; lp is the line's share of the size
    private void onSetFrame()
    {

        if(Drct == LnDrct.Left){
            // With mW 200, mH 40 and lp 0.5, the line spans x 0 to 100 at y 18.5, and the text
            // fills x 100 to 200.
            float lnW = lp*mW;
            lgUtil.setViewFLayout(0,(mH- 3.0f)/2 ,lnW, 3.0f , line );
            lgUtil.setViewFLayout(lnW,0,mW-lnW,mH , instrctTx );
        }else if(Drct == LnDrct.Right) {
            float lnW = lp*mW;
            lgUtil.setViewFLayout(0,0,mW-lnW,mH , instrctTx );
            lgUtil.setViewFLayout(mW-lnW,(mH- 3.0f)/2 ,lnW, 3.0f , line );
        }else if(Drct == LnDrct.Top) {
            float lnH = lp*mH;
            lgUtil.setViewFLayout((mW- 3.0f)/2, 0, 3.0f, lnH, line);
            lgUtil.setViewFLayout(0, lnH, mW, mH - lnH, instrctTx);
        }else if(Drct == LnDrct.Bottom) {
            float lnH = lp * mH;
            lgUtil.setViewFLayout(0, 0, mW, mH - lnH, instrctTx);
            lgUtil.setViewFLayout((mW-3.0f)/2, mH - lnH, 3.0f, lnH, line);
        }
    }
}
