/*
 * Helpers that start animations at once and return them: an alpha animation on a view, and a
 * ValueAnimator whose values are Anim points blended linearly in x and y.
 */
package com.cybeRel;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small animations of the flight screen: a blinking alpha and a value animator over Anim points.
 */
public class lxAnimation {

    /**
     * A plain mutable 2D point; the evaluator below builds a new one for each frame instead of
     * changing the endpoints.
     */
    public static class Anim {
        public float x, y;

        public Anim(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** 透明度 from→to 往复闪烁，直到 cancel；已在 v 上开始。 */
    public static Animation Alpha(float from, float to, long durMs, View v, Animation.AnimationListener l) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(durMs);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        a.setAnimationListener(l);
        v.startAnimation(a);
        return a;
    }

    /** 在 Anim 值之间线性插值的动画，已开始；getAnimatedValue() 为 Anim。 */
    public static ValueAnimator Animator(long durMs, ValueAnimator.AnimatorUpdateListener ul,
                                         Animator.AnimatorListener al, Object... values) {
        ValueAnimator va = ValueAnimator.ofObject(new TypeEvaluator<Anim>() {
            @Override
            public Anim evaluate(float f, Anim s, Anim e) {
                // Each axis is blended on its own; at f = 0.25 from (0, 0) to (8, 4) this gives
                // (2, 1).
                return new Anim(s.x + f * (e.x - s.x), s.y + f * (e.y - s.y));
            }
        }, values);
        va.setDuration(durMs);
        if (ul != null) va.addUpdateListener(ul);
        // Listeners are attached before start(), so al also receives onAnimationStart.
        if (al != null) va.addListener(al);
        va.start();
        return va;
    }
}
