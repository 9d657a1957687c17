/*
 * Makes a Button that toggles a selected flag and shows one of two drawable resources for it. In
 * normal mode it sets the matching resource directly as the background. Otherwise it passes both
 * ids to lgUtil.setViewClickBg, with the current state's id first. Selecting records the time in
 * CikTimes.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.cybeRel.lgUtil;

public class lxBtn extends Button {
    private static final String TAG ="lxBtn";

    private boolean Sel     = false;          //选中标识
    private boolean isNorMode =false;         //正常模式直接用图片 反之 用点击模式
    private boolean isEnable  = true;
    /**
     * While either id is 0, setSel only updates the flag and time and leaves the background alone.
     */
    private int     NorId   = 0, SelId=0;//正常图 选中图 ID

    /**
     * Holds System.currentTimeMillis() from the last selection, or 0 after deselection.
     */
    public long CikTimes    = 0;    //标识点击时间
    public boolean Flag     = false;//备用标识
    public Object mObj      = null; //备用数据
    private Context Cntx    = null;

    public lxBtn(Context context) {
        super(context);
        Cntx = context;
    }

    public lxBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cntx = context;
    }

    public lxBtn(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        Cntx = context;
    }

    public void Init(boolean b, int n, int s){
        // A call with the same state and ids returns early, so it does not reset CikTimes.
        if (Sel == b && NorId == n && SelId == s) return;
        NorId = n;
        SelId = s;
        setSel(b);
    }

    public void Init(boolean b, boolean IsMode, int n, int s){
        // IsMode is not part of this check, so a call that changes only the mode returns before
        // applying it.
        if (Sel == b && NorId == n && SelId == s) return;
        NorId = n;
        SelId = s;
        isNorMode = IsMode;
        setSel(b);
    }

    public boolean getSel(){
        return Sel;
    }

    public boolean turnSel(){
        setSel(!Sel);
        return Sel;
    }

    public void setSel(boolean b){
        this.Sel = b;
        CikTimes = b ? System.currentTimeMillis() : 0;
        if (Cntx == null || NorId == 0 || SelId == 0) return;
        setMode(isNorMode);
    }

    public boolean getIsEnable(){
        return isEnable;
    }

    public void setEnable(boolean Enable){
        this.isEnable = Enable;
        setClickable(isEnable);
        setAlpha(isEnable ? 1.0f : 0.3f);
        // Reapplies the background for the current state in the current mode.
        chanMode(isNorMode);
    }

    public void setMode(boolean IsN){
        this.isNorMode = IsN;
        chanMode(IsN);
    }

    private void chanMode(boolean IsN){
        if (IsN){
            if (Sel) setBackgroundResource(SelId);
            else     setBackgroundResource(NorId);
            return;
        }
        // In click mode, the drawable for the current state is passed first and the other second.
        if (Sel) lgUtil.setViewClickBg(Cntx, this, SelId, NorId);
        else     lgUtil.setViewClickBg(Cntx, this, NorId, SelId);
    }
}
