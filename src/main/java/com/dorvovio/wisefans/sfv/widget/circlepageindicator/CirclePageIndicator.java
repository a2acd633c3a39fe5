/*
 * Draws one dot per page of the attached ViewPager and repaints when a page is selected.
 * setViewPager registers the view as the pager's listener and re-measures it. notifyDataSetChanged
 * must be called when the adapter's count changes, so that the measured width follows.
 */
package com.dorvovio.wisefans.sfv.widget.circlepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page of a ViewPager; the current page's dot is red. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 4 dp. Dot centres are three radii apart: one dot plus a one-radius
        // gap.
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize((int) (getCount() * 3 * mRadius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (3 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centres the row, which spans count*3-1 radii. With 3 dots, a 4 px radius and a width of
        // 100, the row is 32 px wide, so the centres fall at 38, 50 and 62.
        float x = (getWidth() - (count * 3 - 1) * mRadius) / 2 + mRadius;
        for (int i = 0; i < count; i++) {
            // mPager cannot be null here, because a null pager gives a count of zero and the loop
            // does not run.
            mPaint.setColor(i == mPager.getCurrentItem() ? 0xFFCC0000 : 0xFFBBBBBB);
            canvas.drawCircle(x + i * 3 * mRadius, getHeight() / 2f, mRadius, mPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
