/*
 * EditText for integers kept between min and max. setVl and EdVlChange clamp through checkVl and
 * write the result as text, while the watcher added by setTextWatcher clamps values the user
 * types. vl holds the last clamped value.
 */
package com.elveNia;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Locale;

/**
 * 继承自AppCompatEditText，可以设置数字范围。
 */
public class RegionNumEditText extends AppCompatEditText {

    /**
     * Before setRegion is called both bounds are 0, so every value clamps to 0.
     */
    public int max;
    public int min;
    private Context context;
    private int vl;

    public RegionNumEditText(Context context) {
        super(context);
        this.context = context;
    }


    public RegionNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RegionNumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * Takes max first, then min, and re-clamps the current value into the new range.
     */
    public void setRegion(int max, int min) {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        this.max = max;
        this.min = min;
        setVl(checkVl(this.vl));
    }

    public int getVl() {
        return vl;
    }


    public void setVl(int vl) {
        this.vl = checkVl(vl);
        setText(String.format(Locale.ENGLISH, "%s", this.vl));
    }


    /**
     * Adds me to the shown number when t is true and otherwise subtracts it; with text "5", me 1
     * and max 10, the result is 6. Empty or non-numeric text is left alone.
     */
    public void EdVlChange(boolean t, int me) {
        if (!TextUtils.isEmpty(getText().toString()) && isNumeric(getText().toString())) {
            int vl = Integer.valueOf(getText().toString());
            if (t) {
                vl += me;
            } else {
                vl -= me;
            }
            setVl(checkVl(vl));
        }
    }


    private int checkVl(int vl) {
        // max is applied before min, so if min is above max the value ends at min. With max 10 and
        // min 1, 15 becomes 10 and -3 becomes 1.
        if (vl >= max) {
            vl = max;
        }
        if (vl <= min) {
            vl = min;
        }
        Log.d("setTextWatcher", "check   Max:" + max + ",min:" + min + " ,vl:" + vl);
        return vl;
    }


    /**
     * Accepts digits with at most one dot that is not last; a sign is rejected and an empty string
     * passes.
     */
    public boolean isNumeric(String str) { // 判断是否是合法数字
        int i = 0;
        int num = 0;
        while (i < str.length()) {
            if (str.charAt(i) == '.' && num == 0) { // 只能有一个点
                i++;
                num++;
            } else if (Character.isDigit(str.charAt(i))) { // 是数字继续判断
                i++;
                if (str.charAt(str.length() - 1) == '.') return false; // 数字结尾不能有小数点
            } else return false; // 不满足条件
        }
        return true;
    }

    /**
     * 数值监听器  对输入框输入的数值进行拦截
     */
    public void setTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("setTextWatcher", "onTextChanged: " + vl);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A bound of -1 turns off clamping of typed input.
                if (min == -1 || max == -1) {
                    return;
                }
                try {
                    int num = Integer.parseInt(s.toString());

                    // A value below min is kept as typed: more digits can still bring it into
                    // range, and callers check getVl against min before using it.
                    vl = num < min ? num : checkVl(num);

                    // Text is rewritten only when clamping changed it. Typing 25 with max 10 sets
                    // "10"; the watcher then parses 10, sees no change and stops.
                    if (vl != num) {
                        setVl(vl);
                    }

                    Log.d("setTextWatcher", "afterTextChanged: " + vl);
                } catch (NumberFormatException e) {
                }
            }
        });
    }

}
