/*
 * Animates a five-pointed star by redrawing itself every 30 ms while started. start records the
 * start time and shows the view. Each onDraw places the star from the elapsed time and posts the
 * next redraw. stop clears the time, so the next onDraw returns without posting, which ends the
 * loop.
 */
package com.dorvovio.wisefans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A star that glides to and fro across the view, hinting that the list below can be swiped.
 * Hidden until start(); stop() hides it again.
 */
public class StarTouchAnimation extends View {
    private static final long PERIOD = 2000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private long mStart = -1;

    public StarTouchAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFCC00);
        setVisibility(INVISIBLE);
    }

    public void start() {
        mStart = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        mStart = -1;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStart < 0) {
            return;
        }
        float r = Math.min(getHeight() / 2f, 16 * getResources().getDisplayMetrics().density);
        // The phase lies in [0,1) of a 2 s cycle. The triangle wave below moves the centre from r
        // to width - r in the first half and back in the second; t = 0.25 puts it halfway.
        float t = ((SystemClock.uptimeMillis() - mStart) % PERIOD) / (float) PERIOD;
        float cx = r + (getWidth() - 2 * r) * (t < 0.5f ? 2 * t : 2 - 2 * t);
        mStar.reset();
        // Ten vertices, 36 degrees apart, starting from the top and alternating between the outer
        // radius and 0.4 of it.
        for (int i = 0; i < 10; i++) {
            double a = -Math.PI / 2 + i * Math.PI / 5;
            float d = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (d * Math.cos(a)), y = getHeight() / 2f + (float) (d * Math.sin(a));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
        canvas.drawPath(mStar, mPaint);
        postInvalidateDelayed(30);
    }
}
