/*
 * A ListView whose vertical overscroll limit is its own value instead of the one the framework
 * passes in. The limit starts at 200 dp converted to pixels. configGlobalMaxOverScrollDistance can
 * replace it, and also writes the same pixel value into the context's ViewConfiguration through
 * reflection.
 */
package com.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Mylistview extends ListView {

    private static final float MAX_Y_OVERSCROLL_DISTANCE = 200;
    private float mMaxYOverscrollDistance;

    public Mylistview(Context context) {
        this(context, null);
        initBounceListView();
    }

    public Mylistview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initBounceListView();

    }

    public Mylistview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBounceListView();
    }

    private void initBounceListView() {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Converts dp to whole pixels by truncation: density 2.0 gives 400, and density 2.625
        // gives 525.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Only maxOverScrollY is replaced. The horizontal limit and all other arguments pass
        // through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                (int) mMaxYOverscrollDistance, isTouchEvent);
    }

    /**
     * 通过反射，改变 OverScroll弹性距离
     *
     * @param maxOverScrollDistance: dp值
     */
    public boolean configGlobalMaxOverScrollDistance(Context context, int maxOverScrollDistance) {
        boolean isValidate = true;
        try {
            // The argument is in dp, e.g. 50 dp at density 3.0 becomes 150 px.
            int scrollDistance = (int) (context.getResources().getDisplayMetrics().density * maxOverScrollDistance);
            // Set before the reflective step, so the view keeps the new limit even when the
            // reflection fails and false is returned.
            this.mMaxYOverscrollDistance = scrollDistance;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            Class<ViewConfiguration> vcClass = ViewConfiguration.class;
            Field field = vcClass.getDeclaredField("mOverscrollDistance");
            // The field may not be public, so access is forced before writing. Any reflection
            // exception lands in the catch and makes the method return false.
            if (!field.isAccessible() || !Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }
            field.setInt(configuration, scrollDistance);

        } catch (Exception e) {
            e.printStackTrace();
            isValidate = false;
        }
        return isValidate;
    }
}
