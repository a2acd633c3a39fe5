/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontally scrolling
 * LinearLayout, and keeps the highlighted tab in step with the pager. setViewPager registers this
 * view as the pager's page-change listener and then calls notifyDataSetChanged. That rebuilds
 * every tab and calls onPageSelected for the pager's current item. onPageSelected marks and bolds
 * that tab, scrolls it toward the middle and invalidates, so dispatchDraw paints the red strip
 * under it. notifyDataSetChanged reads mPager without a null check, so setViewPager must be called
 * first.
 */
package com.dorvovio.wisefans.sfv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs titled by the pager adapter's getPageTitle. A tap selects its page; the
 * current tab is bold and underlined.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint();
    private final int mPadding;
    private ViewPager mPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Ten density-independent pixels in pixels, used as tab padding and, divided by 3, as the
        // underline height. For example, density 2 gives 20 px of padding and a 6 px strip.
        mPadding = (int) (10 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFCC0000);
        mTabs = new LinearLayout(context);
        // With fillViewport on, the row is at least as wide as this view, so short tab sets still
        // span the whole width.
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // setOnPageChangeListener replaces any listener the pager already had rather than adding
        // one.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(mPadding, mPadding, mPadding, mPadding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Weight 1 shares any spare width equally between the tabs when together they are
            // narrower than the view.
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1));
        }
        // The rebuilt tabs are all unselected, so the pager's current page is applied again here.
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt returns null for a position with no tab, for example when the adapter is
        // empty, and then no scroll is queued.
        final View selected = mTabs.getChildAt(position);
        if (selected != null) {
            // The scroll is posted so the tab's left edge and width are read later, not while
            // freshly added tabs may not have been laid out yet.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. With a view width of 400 and a tab at left 500 with width
                    // 100, the target is 500 - (400 - 100) / 2 = 350, so the tab then spans 150 to
                    // 250. smoothScrollTo clamps targets that fall outside the scroll range.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
        // Forces a redraw so dispatchDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The strip follows the pager's current item rather than the tabs' selected state, and
        // nothing is drawn before a pager is set.
        View selected = mPager == null ? null : mTabs.getChildAt(mPager.getCurrentItem());
        if (selected != null) {
            // The strip fills the bottom mPadding / 3 pixels under the selected tab's horizontal
            // extent.
            canvas.drawRect(selected.getLeft(), getHeight() - mPadding / 3, selected.getRight(),
                    getHeight(), mPaint);
        }
    }

    /**
     * The underline jumps when a page is selected and does not follow the drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
