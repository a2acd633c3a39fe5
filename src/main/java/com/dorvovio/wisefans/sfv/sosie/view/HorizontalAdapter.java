/*
 * Supplies list rows for players, built entirely in code. Each row shows a square image loaded
 * through Universal Image Loader, the popular name, and frPercent with a percent sign, so 87 shows
 * "87%". The Vector is held by reference, so the list redraws only on refill or
 * notifyDataSetChanged.
 */
package com.dorvovio.wisefans.sfv.sosie.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

/** The players of the look-alike list: image, popular name and resemblance in percent. */
public class HorizontalAdapter extends BaseAdapter {
    private final Context mContext;
    private final DisplayImageOptions mOptions;
    private Vector<PlayerVO> mPlayers;

    public HorizontalAdapter(Context context, Vector<PlayerVO> players) {
        mContext = context;
        mPlayers = players;
        mOptions = ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default);
    }

    public void refill(Vector<PlayerVO> players) {
        mPlayers = players;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPlayers.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across refills.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null convertView builds a new row, so every
        // row has the same fixed child order.
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // Sizes are in dp: at density 2.0 the image is 140 pixels square and the padding is 8
            // pixels.
            int size = (int) (70 * density), p = (int) (4 * density);
            item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(p, p, p, p);
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Children are read back by index (0 image, 1 name, 2 percent), so this add order must
            // not change.
            item.addView(image, new LinearLayout.LayoutParams(size, size));
            item.addView(new TextView(mContext));
            item.addView(new TextView(mContext));
        }
        PlayerVO player = mPlayers.get(position);
        ImageLoader.getInstance().displayImage(player.image, (ImageView) item.getChildAt(0), mOptions);
        ((TextView) item.getChildAt(1)).setText(player.popular_name);
        ((TextView) item.getChildAt(2)).setText(player.frPercent + "%");
        return item;
    }
}
