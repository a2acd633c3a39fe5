/*
 * Backs the players list of PlayersFragment, showing each player's photo, name, latest post text
 * and time, unread count and the network of the latest post. The adapter works on the Vector
 * passed in, and refill empties and refills that same Vector, so whoever holds it sees the change.
 * Null entries in the list become hidden rows.
 */
package com.dorvovio.wisefans.sfv.players.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.PlayersFragment;
import com.dorvovio.wisefans.sfv.sponsor.PlayerAds;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.Vector;

/**
 * this is adapter of Player screen
 */

public class PlayerListAdapter extends BaseAdapter {

	private PlayersFragment mFragment;
	private Activity activity;
	private Vector<PlayerVO> data;
	private LayoutInflater inflater = null;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	public PlayerListAdapter(PlayersFragment pc, Vector<PlayerVO> d) {
		mFragment = pc;
		activity = mFragment.getActivity();
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Keeps the Vector's identity, so the adapter and its caller go on sharing one list.
	 */
	public void refill(Vector<PlayerVO> player) {
		data.removeAllElements();
		data.addAll(player);
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as zero rows.
		return data == null ? 0 : (data.size() == 0 ? 0 : data.size());
	}

	public Object getItem(int position) {
		// Returns null for a null or empty list; other positions are not range-checked here.
		return data == null ? null : (data.size() == 0 ? null : data.get(position));
	}

	public PlayerVO getPlayerItem(int position) {
		// Range-checked lookup: -1, or any position at or past size, gives null instead of an
		// exception.
		return position < 0 || position >= data.size() ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayerVO player = data.get(position);

		if (player == null) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.player_list_item, null);
			// Null entries still count as rows; only their view is hidden.
			convertView.setVisibility(View.GONE);
		} else {
			ViewHolder holder;
			// A row hidden for a null entry has no holder, so it is not reused for a player.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.player_list_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.player_name);
				holder.updated_time = (TextView) convertView.findViewById(R.id.player_updated_time);
				holder.thumb_image = (ImageView) convertView.findViewById(R.id.player_image);
				holder.latest_post = (TextView) convertView.findViewById(R.id.player_latest_post);
				holder.post_count = (TextView) convertView.findViewById(R.id.player_post_count);
				holder.iconSocial = (ImageView) convertView.findViewById(R.id.ic_social);
				holder.layoutPlayerItem = (RelativeLayout) convertView.findViewById(R.id.player_list_item);
				holder.layoutAds = (PlayerAds) convertView.findViewById(R.id.layout_ads);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// The row may have been hidden for a null entry before.
				convertView.setVisibility(View.VISIBLE);
			}

			showViewType(holder);
			final ImageView thumImage = holder.thumb_image;
			mImageLoader.displayImage(player.image, thumImage, mOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the bundled asset named after the player id is loaded instead, so
					// id 7 gives player_images/7.jpg.
					mImageLoader.displayImage("assets://player_images/"+player.id+".jpg", thumImage, mOptions);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			holder.latest_post.setText(player.latest_post);
			holder.updated_time.setText(Utils.getDateTime(activity, player.latest_post_time, false));
			// Falls back to the full name when popular_name is null, empty or only whitespace.
			if (player.popular_name != null && player.popular_name.trim().length() > 0) {
				holder.name.setText(player.popular_name);
			} else {
				holder.name.setText(player.name);
			}

			// The badge shows only for a positive count; 0 or a negative count hides it.
			if (player.uread_count > 0) {
				holder.post_count.setVisibility(View.VISIBLE);
				holder.post_count.setText("" + player.uread_count);
			} else {
				holder.post_count.setVisibility(View.GONE);
			}
			// Type 0 shows the Facebook icon and 1 the Twitter icon; any other type clears the
			// background with resource 0, so a recycled row keeps no earlier icon.
			if (player.latest_post_type == 0) { // Facebook
				holder.iconSocial.setBackgroundResource(R.drawable.social_fbicon);
			} else if (player.latest_post_type == 1) { // twitter
				holder.iconSocial.setBackgroundResource(R.drawable.social_twicon);
			} else {
				holder.iconSocial.setBackgroundResource(0);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView updated_time;
		public TextView latest_post;
		public TextView post_count;
		public ImageView thumb_image;
		public ImageView iconSocial;
		public RelativeLayout layoutPlayerItem;
		public PlayerAds layoutAds;
	}

	/**
	 * Called on every bind, so a player row always hides the ad layout of the item and shows the
	 * player layout.
	 */
	private void showViewType(ViewHolder holder) {
		holder.layoutAds.setVisibility(View.GONE);
		holder.layoutPlayerItem.setVisibility(View.VISIBLE);
	}
}
