/*
 * Shows a drawable through a fitting matrix times a user matrix, and turns touches into zoom, pan,
 * fling and tap actions on the user matrix. onTouchEvent passes each event to the scale detector,
 * then to the drag tracker in onDragEvent, then to the tap detector. Every change to mSuppMatrix
 * ends in applyMatrix, which pulls the image back onto the view, records which horizontal edge it
 * touches and gives the product to ImageView. updateBaseMatrix runs on a new drawable or a new
 * size and resets mSuppMatrix, so any zoom is lost then. A fling is a chain of animation callbacks
 * driven by one OverScroller, and the next touch down stops it.
 */
package com.torsavik;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Zoomable image view of the photo pager (lg_photo_adapter). The drawable is fitted into the view
 * (mBaseMatrix) and the user's pinch, double tap, drag and fling act on mSuppMatrix; the image is
 * drawn through their product. A tap is confirmed after the double-tap timeout and goes to the
 * click listener (performClick), then to the tap listeners. While the image can still move in
 * the drag direction the parent (the ViewPager) may not intercept; at a horizontal edge, or when
 * not zoomed, it may, so swiping still turns the page.
 */
public class PhotoView extends ImageView {

    /**
     * These are scales of mSuppMatrix alone, so 1 is the fitted size. Pinches are clamped to
     * MinScale..MaxScale, and a double tap switches between MidScale and MinScale.
     */
    private static final float MinScale = 1.0f;
    private static final float MidScale = 2.0f;
    private static final float MaxScale = 3.0f;

    /** Horizontal edge state of the shown image: the side(s) it touches, or none. */
    private static final int EdgeNone = -1, EdgeLeft = 0, EdgeRight = 1, EdgeBoth = 2;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object on every call, so a rect a caller holds is
     * overwritten by the next call.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for getValues. MSCALE_X is the zoom because mSuppMatrix only ever gets equal
     * x/y scales and translations, never rotation or skew.
     */
    private final float[] mValues = new float[9];
    /**
     * Starts as EdgeBoth, so the pager may take a swipe before the first applyMatrix has run.
     */
    private int mEdgeX = EdgeBoth;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mTapDetector;
    private OverScroller mScroller;
    private VelocityTracker mVelocity;
    private float mLastX, mLastY;
    private boolean mDragging;
    private float mTouchSlop, mMinFling;

    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnOutsidePhotoTapListener mOutsidePhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private OnScaleChangedListener mScaleChangeListener;
    private OnSingleFlingListener mSingleFlingListener;
    private OnViewDragListener mViewDragListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix given to setImageMatrix only takes effect in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        ViewConfiguration cfg = ViewConfiguration.get(context);
        // The slop and the minimum fling speed are device-scaled px and px per second; onDragEvent
        // compares against them.
        mTouchSlop = cfg.getScaledTouchSlop();
        mMinFling = cfg.getScaledMinimumFlingVelocity();
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // A NaN or infinite factor would corrupt mSuppMatrix for good, so that event is
                // dropped.
                if (Float.isNaN(f) || Float.isInfinite(f)) {
                    return false;
                }
                mGestures.onScale(f, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms in to MidScale at the tap point, or back out to the fitted size.
                float s = getScale();
                // For example, at scale 1.5 this zooms to 2. At 2, or at 2.5 after a pinch, it
                // returns to 1.
                zoomTo(s < MidScale ? MidScale : MinScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The listener only hears flings while the image is not zoomed and only one
                // pointer is down. Panning a zoomed image flings through onDragEvent instead.
                if (mSingleFlingListener != null && getScale() <= MinScale
                        && e2.getPointerCount() <= 1) {
                    return mSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
                }
                return false;
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener l) { mMatrixChangeListener = l; }
    public void setOnPhotoTapListener(OnPhotoTapListener l) { mPhotoTapListener = l; }
    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener l) { mOutsidePhotoTapListener = l; }
    public void setOnViewTapListener(OnViewTapListener l) { mViewTapListener = l; }
    public void setOnScaleChangeListener(OnScaleChangedListener l) { mScaleChangeListener = l; }
    public void setOnSingleFlingListener(OnSingleFlingListener l) { mSingleFlingListener = l; }
    public void setOnViewDragListener(OnViewDragListener l) { mViewDragListener = l; }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable refits the image and drops the zoom.
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** Fits the drawable into the view, centred, and drops any zoom. */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Sizes here and in applyMatrix are the content area inside the padding.
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        // This leaves an identity base when there is no drawable, the view has no area yet, or the
        // drawable reports no intrinsic size. CENTER scales by the smaller ratio and centres the
        // result: a 400 x 300 drawable in a 1000 x 500 view scales by 500/300 to about 667 x 500,
        // with about 167 px on each side.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        // Runs even without a drawable so that ImageView gets the reset matrix.
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Base is applied first and the user matrix after it, so focus points and drag deltas act
        // in view px.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** Where the drawable is shown now, in view coordinates; null without a drawable. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the image on screen (centred on an axis where it is smaller than the view, edge to
     * edge otherwise), records the horizontal edge state, then shows the matrix.
     */
    private void applyMatrix() {
        RectF r = getDisplayRect();
        if (r != null) {
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // Vertically, an image shorter than the view is centred, and a taller one is shifted
            // only to close a gap. For example, with vh 500 and a rect from -400 to 400, dy is
            // 100.
            if (r.height() <= vh) {
                dy = (vh - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < vh) {
                dy = vh - r.bottom;
            }
            // Horizontally it works the same way, but it also records the edge state. Touching an
            // edge exactly (>=, <=) already counts as being at it.
            if (r.width() <= vw) {
                dx = (vw - r.width()) / 2 - r.left;
                mEdgeX = EdgeBoth;
            } else if (r.left >= 0) {
                dx = -r.left;
                mEdgeX = EdgeLeft;
            } else if (r.right <= vw) {
                dx = vw - r.right;
                mEdgeX = EdgeRight;
            } else {
                mEdgeX = EdgeNone;
            }
            // The correction is appended to mSuppMatrix, so later gestures start from the clamped
            // position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDrawMatrix());
        if (mMatrixChangeListener != null && r != null) {
            // The rect is fetched again because r was computed before the correction.
            mMatrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is taken relative to the current zoom. From 1.5 to 2 gives f ≈ 1.333, and
        // scaling about the focus keeps that point still.
        float f = scale / getScale();
        mSuppMatrix.postScale(f, f, focusX, focusY);
        applyMatrix();
    }

    private void onTap(float x, float y) {
        // The order is click listener, then view tap, then either the photo tap or the outside
        // tap.
        performClick();
        if (mViewTapListener != null) {
            mViewTapListener.onViewTap(this, x, y);
        }
        RectF r = getDisplayRect();
        if (r != null && r.contains(x, y)) {
            if (mPhotoTapListener != null) {
                // The tap is given as fractions of the shown image, so its centre is 0.5, 0.5 at
                // any zoom.
                mPhotoTapListener.onPhotoTap(this, (x - r.left) / r.width(), (y - r.top) / r.height());
            }
        } else if (mOutsidePhotoTapListener != null) {
            mOutsidePhotoTapListener.onOutsidePhotoTap(this);
        }
    }

    /** Zoom, pan and fling of mSuppMatrix, fed by the scale detector and onTouchEvent. */
    private final OnGestureListener mGestures = new OnGestureListener() {
        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            float s = getScale();
            // For example, s 2.8 times a factor of 1.2 clamps to 3, and the listener hears 3/2.8 ≈
            // 1.07. At a limit, to equals s, so nothing moves and nothing is reported.
            float to = Math.max(MinScale, Math.min(MaxScale, s * scaleFactor));
            if (to != s) {
                zoomTo(to, focusX, focusY);
                if (mScaleChangeListener != null) {
                    mScaleChangeListener.onScaleChange(to / s, focusX, focusY);
                }
            }
        }

        @Override
        public void onDrag(float dx, float dy) {
            // applyMatrix takes back whatever part of the drag would pull the image off its edge.
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
            if (mViewDragListener != null) {
                mViewDragListener.onDrag(dx, dy);
            }
            // At the edge the drag goes towards, the pager may take the gesture.
            ViewParent parent = getParent();
            // Here the view only ever releases the claim that onTouchEvent made on down, and never
            // during a pinch. The 1 px threshold keeps jitter at the edge from handing over the
            // gesture.
            if (parent != null && !mScaleDetector.isInProgress()
                    && (mEdgeX == EdgeBoth || (mEdgeX == EdgeLeft && dx >= 1f) || (mEdgeX == EdgeRight && dx <= -1f))) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            RectF r = getDisplayRect();
            if (r == null) {
                return;
            }
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            // Positions are scroll offsets, the distance from the image's left/top edge to the
            // view's. For example, with width 1500, vw 1000 and left -200, sx is 200 and the range
            // is 0..500.
            int sx = Math.round(-r.left), sy = Math.round(-r.top);
            int maxX = Math.max(0, Math.round(r.width() - vw));
            int maxY = Math.max(0, Math.round(r.height() - vh));
            // An image that fits on both axes has nothing to fling over.
            if (maxX == 0 && maxY == 0) {
                return;
            }
            mScroller.fling(sx, sy, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
            postOnAnimation(new FlingRunnable(sx, sy));
        }
    };

    /** Moves the image along the scroller until the fling ends or a new touch stops it. */
    private class FlingRunnable implements Runnable {
        private int mX, mY;

        FlingRunnable(int x, int y) {
            mX = x;
            mY = y;
        }

        @Override
        public void run() {
            // computeScrollOffset returns false after forceFinished, so a touch down ends the
            // chain.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX(), y = mScroller.getCurrY();
            // A growing offset moves the image left or up, so the translation is the old offset
            // minus the new one. applyMatrix clamps each step.
            mSuppMatrix.postTranslate(mX - x, mY - y);
            applyMatrix();
            mX = x;
            mY = y;
            postOnAnimation(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Every down claims the gesture from the pager; onDrag gives it back at an edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            mScroller.forceFinished(true);
        }
        // The scale detector sees the event first, so isInProgress is up to date when onDragEvent
        // and onDrag check it. Returning true keeps the rest of the gesture coming here.
        mScaleDetector.onTouchEvent(ev);
        onDragEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Drags by the movement of the pointers' centre once it has moved past the touch slop; a
     * pointer going down or up only moves the reference point, so the image does not jump.
     */
    private void onDragEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // An ACTION_POINTER_UP event still counts the lifted pointer. For example, with fingers at
        // x 100 and 300, lifting the second one gives 100 instead of 200, and the reference resets
        // to it so the image does not jump.
        int skip = (action == MotionEvent.ACTION_POINTER_UP) ? ev.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                x += ev.getX(i);
                y += ev.getY(i);
                n++;
            }
        }
        if (n > 0) {
            x /= n;
            y /= n;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mVelocity = VelocityTracker.obtain();
                mVelocity.addMovement(ev);
                mLastX = x;
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX, dy = y - mLastY;
                if (!mDragging) {
                    // The slop is checked only until dragging starts. mLast is not updated before
                    // then, so the first drag step includes the whole slop distance.
                    mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mDragging) {
                    mLastX = x;
                    mLastY = y;
                    // During a pinch the centre is still tracked but does not pan, because the
                    // scale detector moves the image.
                    if (!mScaleDetector.isInProgress()) {
                        mGestures.onDrag(dx, dy);
                    }
                    if (mVelocity != null) {
                        mVelocity.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocity != null) {
                    mVelocity.addMovement(ev);
                    // The argument 1000 gives px per second, the same unit as mMinFling.
                    mVelocity.computeCurrentVelocity(1000);
                    float vx = mVelocity.getXVelocity(), vy = mVelocity.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinFling) {
                        // The finger velocity is negated into the scroll-offset direction that
                        // onFling gives the OverScroller.
                        mGestures.onFling(mLastX, mLastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mVelocity != null) {
                    mVelocity.recycle();
                    mVelocity = null;
                }
                break;
        }
    }
}
