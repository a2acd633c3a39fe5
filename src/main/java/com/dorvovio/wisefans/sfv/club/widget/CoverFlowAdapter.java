/*
 * Feeds a cover-flow carousel with images that Universal Image Loader fetches from a list of URLs.
 * The constructor fixes the display options and derives a reference width from the screen, and
 * getCoverFlowItem uses that width to size each new CustomViewGroup. Each call loads the URL for
 * its position into the group's ImageView, whose background turns white once loading completes.
 * notifyListObjectChanged swaps the list and refreshes the carousel; setData swaps it without
 * refreshing.
 */
package com.dorvovio.wisefans.sfv.club.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorvovio.wisefans.sfv.view.carousel.BaseCoverFlowAdapter;
import com.dorvovio.wisefans.sfv.view.carousel.CoverFlow;
import com.dorvovio.wisefans.sfv.view.carousel.CustomViewGroup;

import java.util.List;

public class CoverFlowAdapter extends BaseCoverFlowAdapter {

    public static final int MODE_LOCAL = 0;
    public static final int MODE_SERVER = 1;

    public static final int TYPE_LIST_REPLACED = 0;
    public static final int TYPE_LIST_ADDED = 1;

    private List<String> mImageUrls;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private int mDeviceWidth;
    private Activity mActivity;

    public CoverFlowAdapter(Activity context, List<String> data) {
        super();
        mImageLoader = ImageLoader.getInstance();

        mActivity = context;
        mImageUrls = data;
        // Images are cached on disc but not in memory. RGB_565 takes two bytes per pixel instead
        // of four. resetViewBeforeLoading clears a recycled ImageView, so it does not keep showing
        // the previous position's image while the new one loads.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        initDeviceWidth(context);
    }

    @Override
    public int getCount() {
        // Needs a non-null list: notifyListObjectChanged ignores null, but the constructor and
        // setData store whatever they receive.
        return mImageUrls.size();
    }

    public void initDeviceWidth(Activity context) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            // In portrait the screen width is used; in landscape four fifths of the height is
            // used, so 1920x1080 gives 1080*4/5 = 864. Any exception while reading metrics falls
            // back to 500.
            if (width <= height)
                mDeviceWidth = width;
            else
                mDeviceWidth = height * 4 / 5;

        } catch (Exception ex) {
            mDeviceWidth = 500;
        }
    }

    @Override
    public Object getItem(int i) {
        return mImageUrls.get(i);
    }

    public void notifyListObjectChanged(List<String> objectsChanged) {
        if (objectsChanged != null) {
            mImageUrls = objectsChanged;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getCoverFlowItem(final int i, View reuseableView, ViewGroup viewGroup) {
        CustomViewGroup customViewGroup = null;

        if (reuseableView != null) {
            customViewGroup = (CustomViewGroup) reuseableView;
        } else {
            customViewGroup = new CustomViewGroup(viewGroup.getContext(), mDeviceWidth);
            // A new item is 2/5 of the reference width wide and 8/15 of it tall, so 1080 gives 432
            // by 576, a 3:4 ratio. A recycled view keeps the size it was given when created.
            customViewGroup.setLayoutParams(new CoverFlow.LayoutParams(mDeviceWidth * 2 / 5,
                    mDeviceWidth * 8 / 15));
        }

        final ImageView imv = customViewGroup.getImageView();

        mImageLoader.displayImage(mImageUrls.get(i), imv, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Reads the color through the stored Activity's resources; the listener's other
                // callbacks leave the view unchanged.
                imv.setBackgroundColor(mActivity.getResources().getColor(android.R.color.white));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        return customViewGroup;
    }

    /**
     * Unlike notifyListObjectChanged, this accepts null and triggers no refresh.
     */
    public void setData(List<String> imageUrls) {
        mImageUrls = imageUrls;
    }

}
