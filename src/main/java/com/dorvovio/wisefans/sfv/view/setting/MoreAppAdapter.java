/*
 * Shows a list of other apps, one row per MoreAppVO, with the app name, a description rendered
 * from HTML, and an icon fetched in the background by the shared ImageLoader. Rows are recycled:
 * the child views are looked up once per inflated row and cached in a ViewHolder stored as the
 * row's tag. When an icon finishes loading, it is applied only if the row still shows the app that
 * asked for it. refill swaps the vector getView reads from and asks the list to redraw.
 */
package com.dorvovio.wisefans.sfv.view.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.MoreAppVO;
import com.dorvovio.wisefans.sfv.util.ImageUtils;

import java.util.Vector;

public class MoreAppAdapter extends ArrayAdapter<MoreAppVO> {
  /**
   * Vector that getView indexes by position; set by the constructor and replaced by refill.
   */
  private Vector<MoreAppVO> items;
  private Activity mContext;
  private ImageLoader imageLoader;
  private DisplayImageOptions mOptions;

  public MoreAppAdapter(final Activity mContext, final Vector<MoreAppVO> items) {
    super(mContext, R.layout.more_app_list_item, items);
    this.items = items;
    this.mContext = mContext;
    this.imageLoader = ImageLoader.getInstance();
    // Built once and reused for every icon request this adapter makes.
    this.mOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_news_thumbnail_default, R.drawable.ic_loading);
  }

  public void refill(Vector<MoreAppVO> items) {
    this.items = items;
    this.notifyDataSetChanged();

  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder viewHolder;
    // A row is inflated only when the list has none to recycle, so the three findViewById lookups
    // run once per row rather than on every bind.
    if (convertView == null) {
      LayoutInflater inflater = mContext.getLayoutInflater();
      convertView = inflater.inflate(R.layout.more_app_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.tvAppName = (TextView) convertView.findViewById(R.id.app_name);
      viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.app_desc);
      viewHolder.imvApplogo = (ImageView) convertView.findViewById(R.id.app_logo);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final MoreAppVO moreapp = items.get(position);
    viewHolder.tvAppName.setText(moreapp.getApp_name());
    // The description is parsed as HTML, so markup in it shows as styled text rather than raw
    // tags.
    Spanned htmlStr = Html.fromHtml(moreapp.getDescription());
    viewHolder.tvDescription.setText(htmlStr);

    // loadImage does not bind the image to any view, so the bitmap is set by hand when loading
    // completes, unless the row has moved on to another app since. The icon starts empty, and on
    // failure or cancel it stays so.
    viewHolder.imvApplogo.setImageDrawable(null);
    // The tag records which app this ImageView is now bound to; the load callback compares it by
    // identity.
    viewHolder.imvApplogo.setTag(moreapp);
    this.imageLoader.loadImage(moreapp.getApp_icon(), this.mOptions, new ImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {

      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Example: a row bound to the app at position 3 is scrolled off and rebound to position 10
        // before icon 3 arrives; the tag now holds app 10, so the late bitmap for 3 is dropped.
        if (loadedImage != null && viewHolder.imvApplogo.getTag() == moreapp) {
          viewHolder.imvApplogo.setImageBitmap(loadedImage);
        }
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {

      }
    });

    return convertView;
  }

  /**
   * Holds the row's child views so a recycled row skips the lookups.
   */
  class ViewHolder {
    TextView tvAppName;
    TextView tvDescription;
    ImageView imvApplogo;
  }

}
