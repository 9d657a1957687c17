package com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symax30.R;

import java.util.List;

/**
 * Language list of ActDTeach: one text row per Bean, the current language (setSelect) marked with
 * a check image. Clicks go through the ListView's OnItemClickListener.
 */
public class LanguageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Bean> mList;
    /**
     * -1 marks no row, since no position equals it.
     */
    private int mSelect = -1;

    public LanguageListAdapter(Context context, List<Bean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only stores the position; the caller notifies the adapter (ActDTeach does after a pick).
     */
    public void setSelect(int position) {
        mSelect = position;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            // Padding follows the text size: 60% of it on every side and between the text and the
            // check image.
            int pad = (int) (tv.getTextSize() * 0.6f);
            tv.setPadding(pad, pad, pad, pad);
            tv.setCompoundDrawablePadding(pad);
        }
        tv.setText(mList.get(position).getName());
        Drawable mark = null;
        if (position == mSelect) {
            mark = ContextCompat.getDrawable(mContext, R.mipmap.agree_sel);
            int h = tv.getLineHeight();
            // setCompoundDrawables draws the image at the bounds set here. It is one text line
            // square, so a marked row is no taller than the others.
            mark.setBounds(0, 0, h, h);
        }
        // This is set on every bind, null included, so a recycled row that was marked loses its
        // check.
        tv.setCompoundDrawables(null, null, mark, null);
        return tv;
    }
}
