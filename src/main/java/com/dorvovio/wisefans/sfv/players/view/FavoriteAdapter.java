/*
 * Renders the grid for choosing favorite players, one cell per PlayerVO with name, photo and a
 * selected mark. Tapping a cell flips the player's is_favorite between 0 and 1 in place, updates
 * the mark and passes that same object to the FavoriteListener, so the listener and the grid share
 * one state per player.
 */
package com.dorvovio.wisefans.sfv.players.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.FavoriteListener;
import com.dorvovio.wisefans.sfv.util.ImageUtils;

import java.util.ArrayList;

public class FavoriteAdapter extends ArrayAdapter<PlayerVO> {

	private final Activity activity;
	private ArrayList<PlayerVO> values;
	protected ImageLoader imageLoader;
	private FavoriteListener  listener;

	public FavoriteAdapter(Activity context, ArrayList<PlayerVO> values, FavoriteListener listener) {
		super(context, R.layout.player_favorite_list_item, values);
		this.activity = context;
		this.values = values;
		this.listener = listener;
		this.imageLoader = ImageLoader.getInstance();
	}

	public void refill(ArrayList<PlayerVO> values) {
		// Replaces the list getView reads from, then asks the grid to redraw.
		this.values = values;
		notifyDataSetChanged();
	}

	/**
	 * Caches the cell's views in the row tag so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public TextView name;
		public ImageView image, selected;

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.player_favorite_list_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.image = (ImageView) rowView.findViewById(R.id.img_player);
			viewholder.name = (TextView) rowView.findViewById(R.id.player_name);
			viewholder.selected = (ImageView) rowView.findViewById(R.id.selected);
			rowView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) rowView.getTag();
		}
		final PlayerVO player = values.get(position);

		viewholder.name.setText(player.popular_name);

		final ViewHolder holder = viewholder;
		// Loads the remote photo with the default background as placeholder and failure image.
		imageLoader.displayImage(player.image, viewholder.image, ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// When the remote photo fails, a bundled asset named after the player id
						// is tried, so id 12 gives player_images/12.jpg.
						imageLoader.displayImage("assets://player_images/"+player.id+".jpg", holder.image, ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default));
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Set on every bind, since a recycled cell may still show the previous player's mark.
		if (player.is_favorite == 1) {

			viewholder.selected.setVisibility(View.VISIBLE);

		} else {
			viewholder.selected.setVisibility(View.GONE);
		}

		// A new listener on each bind makes the click act on the player at this position, not the
		// one the recycled cell last showed.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than 1 counts as not favorite and becomes 1.
				if (player.is_favorite == 1) {
					player.is_favorite = 0;
					holder.selected.setVisibility(View.GONE);
				} else {
					player.is_favorite = 1;
					holder.selected.setVisibility(View.VISIBLE);
				}
				listener.onChange(player);
			}
		});
		return rowView;
	}
}
