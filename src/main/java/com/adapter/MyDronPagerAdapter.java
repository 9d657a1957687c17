/*
 * Feeds a ViewPager with DronePager views built by the caller and keeps one of them marked as
 * selected. Each page view is itself the key returned by instantiateItem, so isViewFromObject
 * compares identity and destroyItem just removes the view. A page's size is not known when it is
 * added. A one-shot pre-draw listener therefore hands it the container's width and height, then
 * reapplies the selection stored by setItemSel.
 */
package com.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.FenriBex.DronePager;

import java.util.ArrayList;
import java.util.List;

public class MyDronPagerAdapter extends PagerAdapter {
    private static final String TAG = "MyDronPagerAdapter";
    private List<DronePager> pagers = new ArrayList<>();
    private int selPos;

    public MyDronPagerAdapter() {
    }

    public MyDronPagerAdapter(List<DronePager> pagers) {
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default is POSITION_UNCHANGED, so notifyDataSetChanged in setList does
        // not replace pages already on screen.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (pagers == null) return null;
        final DronePager pager = pagers.get(position);

        Log.d(TAG, "instantiateItem: " + (pager.DName != null ? pager.DName.getText() : null));
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so it fires only once. Returning true lets the frame draw.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                pager.setVwh(container.getWidth(), container.getHeight());
                //DronePager 初始化 长宽后 在回调刷新
                setItemSel(selPos);
                return true;
            }
        });

        container.addView(pager);
        return pager;
    }

    public void setItemSel(int pos) {
        // Positions past the end are ignored and keep the old selection. A negative position
        // passes this check and is stored, and it leaves every page unselected because no index
        // matches it.
        if (pagers == null || pagers.size() == 0 || pos >= pagers.size()) return;

        selPos = pos;
        Log.d(TAG, "setItemSel: " + pos + "  pager:" + pagers.size());
        for (int i = 0; i < pagers.size(); i++) {
            if (i == pos)
                pagers.get(pos).setSel(true);
            else
                pagers.get(i).setSel(false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((DronePager) object);
    }

    public void setList(List<DronePager> pagers) {
        this.pagers = pagers;
        notifyDataSetChanged();
    }
}
