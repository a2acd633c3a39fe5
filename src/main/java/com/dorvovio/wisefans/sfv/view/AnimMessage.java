/*
 * A TextView with fixed styling whose one custom animation drives only its alpha: almost fully
 * visible for six seconds, with short fades at both ends, after which it hides itself. start sets
 * isRunning, and it is cleared when the animation ends or stopAnimate is called; callers can read
 * it before starting again.
 */
package com.dorvovio.wisefans.sfv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

/** A hint bubble: start() fades the message in, keeps it a few seconds, fades it out and hides it. */
public class AnimMessage extends TextView {
    public boolean isRunning;

    public AnimMessage(Context context) {
        this(context, null);
    }

    public AnimMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp of padding in pixels, for example 20 px at density 2.0.
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        setGravity(Gravity.CENTER);
        // An alpha of 0xCC makes the black about 80% opaque behind the white text.
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
    }

    public void setContentMessage(CharSequence msg) {
        setText(msg);
    }

    public void start() {
        isRunning = true;
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation tr) {
                // Alpha is min(t, 1 - t) * 12, capped at 1. It reaches full at t = 1/12, 500 ms
                // into the 6000 ms run, holds until t = 11/12 (5500 ms), then falls back to 0.
                tr.setAlpha(Math.min(1f, Math.min(t, 1 - t) * 12));
            }
        };
        anim.setDuration(6000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
                // The view is left GONE, and start never shows it again, so a caller must make it
                // visible before the next start.
                setVisibility(GONE);
            }
        });
        startAnimation(anim);
    }

    public void stopAnimate() {
        // Removes the animation from the view, so its alpha no longer applies.
        clearAnimation();
        isRunning = false;
    }
}
