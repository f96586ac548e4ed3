package com.welsabex.support;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaAnimations {

    /** An alpha animation from one opacity to another over the duration in ms. */
    public static Animation create(float from, float to, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        if (listener != null) animation.setAnimationListener(listener);
        return animation;
    }

    /** The same animation, for fading a view out. */
    public static Animation fade(float from, float to, long duration, Animation.AnimationListener listener) {
        return create(from, to, duration, listener);
    }
}
