/*
 * A FrameLayout holding a single centre-cropped ImageView that fills it. Callers set the picture
 * through getImageView.
 */
package com.dorvovio.wisefans.sfv.view.carousel;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A cover-flow item: one image with a small frame that scales with the device width. */
public class CustomViewGroup extends FrameLayout {
    private final ImageView mImageView;

    public CustomViewGroup(Context context, int deviceWidth) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The frame is 1% of deviceWidth by integer division: 1080 gives 10 px on each side, and
        // any width under 100 gives no frame.
        int frame = deviceWidth / 100;
        mImageView.setPadding(frame, frame, frame, frame);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
