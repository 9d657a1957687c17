/*
 * Builds a slider from a left tap area (image plus text) and a track with a draggable thumb that
 * shows two linked scales. The bottom scale is Value within MinValue..MaxValue, and the top scale
 * tValue maps the same fraction onto tMinValue..tMaxValue. A fixed-size setLayoutParams stores the
 * size, and onSetFrame derives every child's geometry from it. setValue then clamps the value,
 * moves the thumb, resizes the fill line and rewrites all labels. A drag starts only when the
 * press lands on the thumb. Until a fixed size has been set, SlW stays 0 and setValue returns at
 * once, so values and labels set earlier appear only after layout.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeRel.lgUtil;
import com.symax30.R;

import java.util.Locale;

public  class lx2ImgSlider extends FrameLayout implements View.OnClickListener{
    private static final String             TAG  = "lx2bSlider";
    private Context Cntx = null;
    private View    MainV        = null;  //主视图
    private FrameLayout SlMView  = null;  //滚动条主视图
    private FrameLayout SlView   = null;  //滚动条视图
    private View BgSl            = null;  //滚动条背景
    private View QjSl            = null;  //滚动条视图
    private FrameLayout ThView   = null;  //滚动条滚动块
    private ImageView   ThImg    = null;  //滚动条中心图像
    private TextView    ThTText  = null;  //滚动条顶部文字
    private TextView    ThBText  = null;  //滚动条底部文字
    private TextView TLText      = null;  //滚动条左上文字
    private TextView TRText      = null;  //滚动条右上文字
    private TextView BLText      = null;  //滚动条左下文字
    private TextView BRText      = null;  //滚动条右下文字
    private FrameLayout mLView   = null;  //左侧图像布局视图
    private ImageView   mLImg    = null;  //左侧图像
    private TextView    mLText   = null;  //左侧文字

    /**
     * Receives LBtn from a tap on the left text, and TDown, TMove and TUp only while isTouch is
     * true.
     */
    public Callback Interface = null;    //回调地址
    /**
     * When true, that row's labels get one decimal; otherwise they are rounded to whole numbers.
     */
    private boolean   TopIsFloat = false;
    private boolean   BomIsFloat = false;
    /**
     * These are filled by onSetFrame. SlW is the distance the thumb centre can travel, SlX is the
     * gap before the track, SlLH is the 2 px line thickness and ThW is the thumb width.
     */
    float       MainW = 0,
                MainH = 0,
                SlW   = 0,
                SlX   = 0,    //滚条对范围内的偏移量
                SlH   = 0,
                SlLH  = 0,
                ThW   = 0;

    public float tMaxValue = 200.0f;
    public float tMinValue = 00.0f;
    /**
     * Field initializers run in order, so the defaults give tValue 100 and Value 50.
     */
    public float tValue    =(tMaxValue-tMinValue) / 2.0f;
    public float MaxValue = 100.0f;
    public float MinValue = 00.0f;
    public float Value    =(MaxValue-MinValue)/2.0f;
    public boolean Enable  =true;
    /**
     * Set only on ACTION_DOWN, from whether the press hit the thumb. It then gates moves, releases
     * and callbacks until the next down.
     */
    public  boolean isTouch = false;

    private String      TopMinSuf = null,
                        TopMaxSuf = null,
                        BomMinSuf = null,
                        BomMaxSuf = null;

    /**
     * Nil marks a touch that produces no callback.
     */
    public enum  Ev{Nil,LBtn,Add,Sub,TDown,TMove,TUp};

    /**
     * 左侧文字和图片布局宽度百分比
     */
    private float LViewScl=0.2f;


    public  interface Callback{
        void onlx2bSliderValueChange(lx2ImgSlider l2b, Ev Event);
    }

    public lx2ImgSlider(Context context){
        super(context);
        Init(context);
    }
    public lx2ImgSlider(Context context, AttributeSet attrs){
        super(context,attrs);
        Init(context);
    }

    public lx2ImgSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Every constructor ends here. The placeholder texts stay until setValue first runs with a
     * nonzero SlW.
     */
    private void Init(Context context){
        Cntx = context;
        MainV = LayoutInflater.from(context).inflate(R.layout.lx_2img_slder,this,true);
        SlMView =   MainV.findViewById(R.id.lx2imgSlderMainView);
        SlView  =   MainV.findViewById(R.id.lx2imgSlderView);
        BgSl    =   MainV.findViewById(R.id.lx2imgSlderViewBg);
        QjSl    =   MainV.findViewById(R.id.lx2imgSlderViewQj);
        ThView  =   MainV.findViewById(R.id.lx2imgSlderThView);
        ThImg   =   MainV.findViewById(R.id.lx2imgSlderViewThImg);
        ThTText =   MainV.findViewById(R.id.lx2imgSlderViewThTText);
        ThBText =   MainV.findViewById(R.id.lx2imgSlderViewThBText);
        TLText  =   MainV.findViewById(R.id.lx2imgSlderViewTLText);
        TRText  =   MainV.findViewById(R.id.lx2imgSlderViewTRText);
        BLText  =   MainV.findViewById(R.id.lx2imgSlderViewBLText);
        BRText  =   MainV.findViewById(R.id.lx2imgSlderViewBRText);
        mLView  =   MainV.findViewById(R.id.lx2ImgSlderViewLView);
        mLImg   =   MainV.findViewById(R.id.lx2ImgSlderViewLViewImg);
        mLText  =   MainV.findViewById(R.id.lx2ImgSlderViewLViewText);
        TLText.setText("Tl");
        TRText.setText("Tr");
        BLText.setText("Bl");
        BRText.setText("Br");
        ThTText.setText("Tht");
        ThBText.setText("Thb");
        // Only the left text has a click listener, so onClick can only raise LBtn for that view.
        mLText.setOnClickListener(this);
    }

    public void setTopIsFloat(boolean b){
        TopIsFloat = b;
        // Calling setValue again reformats the labels at once with the new decimal setting.
        setValue(Value);
    }
    public void setBomIsFloat(boolean b){
        BomIsFloat = b;
        setValue(Value);
    }

    /**
     * An ImgPos of 0 shows the thumb's top text and the top corner labels. Any other value hides
     * them and centres the bottom corner labels vertically. A String argument binds to the String
     * overload below, because it is the more specific match.
     */
    public void Init2Img(int imgId, CharSequence s, int ImgPos){
        mLText.setText(s);
        mLImg.setImageResource(imgId);
        mLText.setTextColor(Color.WHITE);
        ThTText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ThBText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ThTText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TLText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TRText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TLText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        TRText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        BLText.setGravity(ImgPos == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        BRText.setGravity(ImgPos == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
    }

    public void Init2Img(int imgId, String s, int ImgPos){
        mLText.setText(s);
        mLImg.setImageResource(imgId);
        mLText.setTextColor(Color.WHITE);
        ThTText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ThBText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ThTText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TLText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TRText.setVisibility(ImgPos == 0 ? VISIBLE : GONE);
        TLText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        TRText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        BLText.setGravity(ImgPos == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        BRText.setGravity(ImgPos == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
    }

    @Override
    public void
    setLayoutParams(ViewGroup.LayoutParams params){
        super.setLayoutParams(params); //调用父类的该方法
        // MATCH_PARENT and WRAP_CONTENT are negative, so only an explicit size is stored. No
        // onSizeChanged override exists here, so a view without a fixed size never gets its frame
        // computed.
        if (params.width >= 0 && params.height >= 0){
            MainW = (float)params.width;
            MainH = (float)params.height;
            // The image is padded 15% of the height from the top and 30% from the bottom. The text
            // is padded 70% down, which puts it below the image.
            mLImg.setPadding(0,(int)(MainH*0.15f),0, (int)(MainH*0.30f));
            mLText.setPadding(0,(int)(MainH * 0.7f), 0,0);
            onSetFrame();
        }
    }

    private void onSetFrame(){
        float w       = MainW;
        float h       = MainH;

        // Example with w=500, h=50 and LViewScl 0.2: lvw=100, slmw=400, tmpw=55, slw=290, trw=345,
        // thm≈16.7 and thw=66.
        float lvw       = w * LViewScl,       //左侧布局宽度
                slmw     = w - lvw,          //滚条主视图宽度
                tmpw     = h * 1.1f,          //滚条两边留白宽度
                slw      = slmw - tmpw * 2.0f,
                trw      = slmw - tmpw,
                thm      = h / 3.0f,
                thw      = tmpw * 1.2f;

        SlW     = slw;
        SlH = h;
        SlLH = 2.0f;
        ThW     = thw;//用于范围计算
        // SlX keeps the gap before SlView, so the thumb centre runs from SlX to SlX+SlW inside
        // SlMView.
        SlX     = tmpw;//填充距左侧距离

        lgUtil.setViewFLayout(0,0, lvw,h, mLView);
        lgUtil.setViewFLayout(0,0, lvw,h, mLImg);
        lgUtil.setViewFLayout(0,0, lvw,h, mLText);
        lgUtil.setViewFLayout(lvw, 0, slmw, h,SlMView);
        lgUtil.setViewFLayout(tmpw, 0, slw, h,SlView);
        // The y value (h-2)/2 with height 2 centres the 2 px line, which matches SlLH.
        lgUtil.setViewFLayout(0, (h-2)/2, slw, 2, BgSl);
        lgUtil.setViewFLayout(0, (h-2)/2, slw, 2, QjSl);
        lgUtil.setViewFLayout(0, 0, thw, h, ThView);
        lgUtil.setViewFLayout((thw-thm)/2,(h-thm)/2,thm, thm, ThImg);
        lgUtil.setViewFLayout(0,0,thw, h, ThTText);
        lgUtil.setViewFLayout(0,0,thw, h, ThBText);

        // The left labels take the tmpw gap before the track, and the right labels start at trw,
        // in the equal gap after it.
        lgUtil.setViewFLayout(0,0,tmpw, h, TLText);
        lgUtil.setViewFLayout(trw,0,tmpw, h, TRText);
        lgUtil.setViewFLayout(0,0,tmpw, h, BLText);
        lgUtil.setViewFLayout(trw,0,tmpw, h, BRText);
        // Every label's text size is set in pixels to 20% of the view height.
        float tty = h * 0.2f;
        ThTText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        ThBText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        TLText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        TRText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        BLText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        BRText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);
        mLText.setTextSize(TypedValue.COMPLEX_UNIT_PX,tty);

        lgUtil.setRadius(Color.GREEN,0,0, thm / 2.0f, ThImg);
        lgUtil.setRadius(0xffB6B6B6,0,0,1,  BgSl);
        lgUtil.setRadius(0xffB6B6B6,0,0,1,  QjSl );
        // Reapplies the current Value so the thumb, fill and labels follow the new geometry.
        setValue(Value);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.lx2ImgSlderViewLViewText:
                if (Interface != null) Interface.onlx2bSliderValueChange(this, Ev.LBtn);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // When disabled, the method returns false, so the touch is not consumed, although the
        // superclass has already seen it.
        if (!Enable) return false;
        float   kx,             //滚动块半宽

                xDistance,      //滚动块中心位置
                xx = event.getX() - SlMView.getLeft();
        Ev      s = Ev.Nil;     //返回事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves, releases and cancels after a down that missed the thumb do nothing.
                if(!isTouch) break;
                setOfsetX(xx);
                s = Ev.TMove;
                break;

            case MotionEvent.ACTION_CANCEL:
            // CANCEL is handled like UP, so the last position is still applied and the parent gets
            // its interception back.
            case MotionEvent.ACTION_UP:
                if(!isTouch) break;
                setOfsetX(xx);
                getParent().requestDisallowInterceptTouchEvent(false);
                s = Ev.TUp;
                break;

            case MotionEvent.ACTION_DOWN:
                kx = ThView.getWidth() / 2.0f;
                xDistance = ThView.getX() + kx;
                // The thumb spans getX to getX plus its width, with both ends excluded. For a
                // thumb at 100 with width 66, a press is accepted only for 100 < xx < 166.
                isTouch = xx > (xDistance - kx) && xx < (xDistance+kx);
                Log.i(TAG,String.format(Locale.ENGLISH,"按下 %d  %6.1f [%5.1f, %5.1f|%5.1f,%5.1f] %5.1f", isTouch ? 1 : 0,  xx, xDistance-2*(float)ThView.getWidth(), ThView.getX(), xDistance,xDistance+kx, (float)ThView.getWidth()));
                // While a thumb drag is active, the parent is asked not to steal the touch stream,
                // for example for scrolling.
                getParent().requestDisallowInterceptTouchEvent(isTouch);
                // TDown is set even on a miss, but the isTouch check below stops the callback.
                s = Ev.TDown;
                break;
        }
        if (Interface != null && isTouch && s != Ev.Nil) Interface.onlx2bSliderValueChange(this,s);
        return true;
    }

    /**
     * 设置滑条上方小标题 用文字
     * @param min     *初始值即最小值
     * @param max    *最大值
     * @param u1     *最小值后文字 NULL为不要 写法 如 下标min(u1)~max(u2)
     * @param u2     *最大值后文字 NULL为不要 写法 如 下标min(u1)~max(u2)
     */
    public void setTopLimit(float min, float max, String u1, String u2){
        TopMinSuf = u1;
        TopMaxSuf = u2;
        // Reversed bounds are swapped. A null suffix is printed as nothing.
        tMaxValue = Math.max(min, max);
        tMinValue = Math.min(min, max);
        setValue(Value);
    }

    /**
     * 设置值显示
     * @param min     *初始值即最小值
     * @param max    *最大值
     * @param u1     *最小值后文字 NULL为不要 写法 如 下标min(u1)~max(u2)
     * @param u2     *最大值后文字 NULL为不要 写法 如 下标min(u1)~max(u2)
     */
    public void setBomLimit(float min, float max, String u1, String u2){
        BomMinSuf = u1;
        BomMaxSuf = u2;
        MaxValue = Math.max(min, max);
        MinValue = Math.min(min, max);
        // Going through setValue clamps the current Value into the new range.
        setValue(Value);
    }

    /**
     * 设滑条轴背景颜色
     * @param Bg 背景颜色
     */
    public void setSliderBgColor(int Bg){
        SlMView.setBackgroundColor(Bg);
    }

    /**
     * 设置左侧文字和图片视图的宽度百分比
     * @param LViewPer  宽度百分比
     */
    public void setLViewW(float LViewPer){
        // The value is a fraction of the total width, so 0.2 means 20%. The whole frame is then
        // recomputed.
        LViewScl=LViewPer;
        onSetFrame();
    }


    /**
     * 获取左边图标图片布局
     */
    public ImageView getLImg(){
        return this.mLImg;
    }
    /**
     * 获取左边文字
     */
    public TextView getLText(){
        return this.mLText;
    }

    public boolean isEnable(){
        return this.Enable;
    }

    public void setEnable(boolean en){
        this.Enable = en;
        // A disabled slider is drawn at 30% opacity, and onTouchEvent ignores touches while Enable
        // is false.
        setAlpha(en ? 1.0f : 0.3f);
        setClickable(Enable);
    }

    /**
     *
     * @param x    X方向偏移量
     */
    private void setOfsetX(float x){
        // Removing SlView's left edge turns x into a distance along the track, clamped to the
        // measured line width. For example, with width 290 and kx 145 on range 0..100, the value
        // is 50.
        float kx = x - (SlView.getLeft());
        float kw = (BgSl.getWidth() - 0);
        if (kx <= 0.0f) kx = 0.0f;
        else if (kx >= kw) kx = kw;
        setValue(MinValue + (MaxValue - MinValue) * ((kx -0) / kw));
    }

    public float getPercent(){
        // Returns where Value sits in its range as a fraction from 0 to 1.
        return (Value- MinValue) / (MaxValue - MinValue);
    }

    /**
     * 设置滑条值
     * @param vl 设滑条值
     */
    public void setValue(float vl){
        // Before layout, the call is ignored and Value keeps its old number.
        if (SlW <= 0.0f) return;

        if (vl <= MinValue)
            vl = MinValue;
        else if (vl >= MaxValue)
            vl = MaxValue;

        Value = vl;
        float ThW2 = ThW;       //ThW仅用于计算边界
        float dis = ((vl - MinValue) / (MaxValue - MinValue)) * (SlW);//滚动条滚块距左侧位置
        // Subtracting half the thumb width centres the thumb at SlX+dis. For example, Value 50 of
        // 0..100 with SlW 290, SlX 55 and ThW 66 gives dis 145 and x 167.
        ThView.setX(SlX + dis - ThW2 / 2);

        // tValue uses the same fraction on the top range, so 50 of 0..100 on a top range of 0..200
        // gives 100.
        tValue = ((Value - MinValue)/(MaxValue-MinValue))*(tMaxValue-tMinValue)+tMinValue;
        if (TopIsFloat) {
            ThTText.setText(String.format(Locale.ENGLISH, "%.1f", tValue));
            TLText.setText(String.format(Locale.ENGLISH, "%.1f%s", tMinValue, TopMinSuf != null ? TopMinSuf : ""));
            TRText.setText(String.format(Locale.ENGLISH, "%.1f%s", tMaxValue, TopMaxSuf != null ? TopMaxSuf : ""));
        }
        else {
            ThTText.setText(String.format(Locale.ENGLISH, "%.0f", tValue));
            TLText.setText(String.format(Locale.ENGLISH, "%.0f%s", tMinValue, TopMinSuf != null ? TopMinSuf : ""));
            TRText.setText(String.format(Locale.ENGLISH, "%.0f%s", tMaxValue, TopMaxSuf != null ? TopMaxSuf : ""));
        }
        if (BomIsFloat) {
            ThBText.setText(String.format(Locale.ENGLISH, "%.1f", Value));
            BLText.setText(String.format(Locale.ENGLISH, "%.1f%s", MinValue, BomMinSuf != null ? BomMinSuf : ""));
            BRText.setText(String.format(Locale.ENGLISH, "%.1f%s", MaxValue, BomMaxSuf != null ? BomMaxSuf : ""));
        }
        else {
            ThBText.setText(String.format(Locale.ENGLISH, "%.0f", Value));
            BLText.setText(String.format(Locale.ENGLISH, "%.0f%s", MinValue, BomMinSuf != null ? BomMinSuf : ""));
            BRText.setText(String.format(Locale.ENGLISH, "%.0f%s", MaxValue, BomMaxSuf != null ? BomMaxSuf : ""));
        }

        // QjSl gets the same vertical values as in onSetFrame, but its width is dis instead of
        // slw, so the fill follows the value.
        lgUtil.setViewFLayout(0, (SlH - SlLH)/2, dis,SlLH,QjSl);
    }
}
