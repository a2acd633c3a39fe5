/*
 * Holds a single AbsListView child, replaced by setViewStyle, and fills it from an items list that
 * the load tasks are given by reference. The constructor starts the first load. LoadMediaTask
 * reports through update and finish, and LoadMoreMediaTask gets items.size() as its offset.
 * loading and hasMore gate the scroll trigger, so only one request runs at a time and none starts
 * after a short page.
 */
package com.dorvovio.wisefans.sfv.media.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ImageViewerActivity;
import com.dorvovio.wisefans.sfv.media.LoadDataFinish;
import com.dorvovio.wisefans.sfv.media.LoadMediaTask;
import com.dorvovio.wisefans.sfv.media.LoadMoreMediaTask;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.media.wkbitmap.ImageFetcher;

import java.util.ArrayList;

/**
 * The photos or videos as a grid (0) or a list (1), in the stored sort: loaded through
 * LoadMediaTask, further pages through LoadMoreMediaTask on scrolling; a tap opens the viewer.
 */
public class MediaListView extends FrameLayout implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * A result of exactly this many items keeps paging on; any other count turns it off.
	 */
	private static final int PAGE = 50;
	private boolean isVideo;
	private int viewStyle;
	private LoadDataFinish mListener;
	/**
	 * The tasks receive this same list object, and the adapter reads it directly, so every change
	 * needs a notifyDataSetChanged.
	 */
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private ImageFetcher imageFetcher;
	private boolean loading;
	private boolean hasMore;
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.media_list_view_item, parent, false);
			}
			MediaItem item = items.get(position);
			imageFetcher.loadImage(item.urlThumbnail, (ImageView) view.findViewById(R.id.media_list_view_thumb));
			TextView text = (TextView) view.findViewById(R.id.media_list_view_text);
			// The grid (style 0) shows thumbnails only; the list shows the title, view count and
			// like count beside them.
			text.setVisibility(viewStyle == 0 ? View.GONE : View.VISIBLE);
			text.setText(getContext().getString(R.string.media_list_view_text, item.title, item.viewNo, item.likeNo));
			return view;
		}
	};

	public MediaListView(Context context, boolean isVideo, int viewType, LoadDataFinish listener) {
		super(context);
		this.isVideo = isVideo;
		mListener = listener;
		// Created before setViewStyle, because getView uses it as soon as the list binds rows.
		imageFetcher = new ImageFetcher(context, ImageUntils.THUMBNAIL_SIZE_WIDTH);
		setViewStyle(viewType);
		// Loading starts in the constructor, so fetching begins as soon as the view is built.
		load(0);
	}

	/** mode 0: the stored rows, then the server's changes; 1: from the server. */
	private void load(int mode) {
		loading = true;
		new LoadMediaTask(new LoadMediaTask.IUpdate() {
			public void update(boolean isConnectionError) {
				adapter.notifyDataSetChanged();
			}

			public void finish(boolean isFirstLoad, boolean isConnectionError) {
				loading = false;
				// After a full load, paging stays on only with exactly PAGE items: 50 turns it on,
				// while 49 or 51 leaves it off.
				hasMore = items.size() == PAGE;
				adapter.notifyDataSetChanged();
				// The toast appears only when nothing is shown; when cached items are present, the
				// error reaches only the listener.
				if (isConnectionError && items.isEmpty()) {
					Toast.makeText(getContext(), R.string.media_list_view_no_connection, Toast.LENGTH_LONG).show();
				}
				if (mListener != null) {
					// The listener gets true on success, the negation of the error flag.
					mListener.loadFinish(!isConnectionError);
				}
			}

			public void cancel() {
				loading = false;
			}
		}, items, getContext(), mode, isVideo).execute();
	}

	private void loadMore() {
		loading = true;
		// The offset is the number of items already held, so with 50 items the next page starts at
		// 50.
		new LoadMoreMediaTask(new LoadMoreMediaTask.IUpdate() {
			public void finish(int size) {
				loading = false;
				// size is the count the task reports for this page; a full page keeps
				// scroll-triggered loads going.
				hasMore = size == PAGE;
				adapter.notifyDataSetChanged();
			}

			public void cancel() {
				loading = false;
			}
		}, items, getContext(), items.size(), isVideo).execute();
	}

	public void update() {
		load(1);
	}

	/**
	 * Clearing first makes loadMore's offset items.size() equal 0, so the first page is fetched
	 * again.
	 */
	public void updateMediaList() {
		items.clear();
		adapter.notifyDataSetChanged();
		loadMore();
	}

	public int getViewSTyle() {
		return viewStyle;
	}

	/**
	 * Replaces the child view entirely while keeping the adapter and its items, so the same data
	 * shows without a reload; the scroll position is not carried over.
	 */
	public void setViewStyle(int style) {
		viewStyle = style;
		AbsListView list;
		if (style == 0) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(3);
			list = grid;
		} else {
			list = new ListView(getContext());
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		removeAllViews();
		addView(list);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(getContext(), ImageViewerActivity.class);
		// The viewer gets the type string as the album id and the item's id, not a position.
		in.putExtra("album_id", isVideo ? MediaItem.VIDEO_STR : MediaItem.PHOTO_STR);
		in.putExtra("media_item_id", items.get(position).id);
		getContext().startActivity(in);
	}

	public void onScroll(AbsListView view, int first, int visible, int total) {
		// first + visible >= total means the last row is on screen, for example rows 40 to 49 of
		// 50 give 40 + 10 >= 50. An empty list also gives 0 >= 0, but hasMore stays false until a
		// load has finished with a full page.
		if (!loading && hasMore && first + visible >= total) {
			loadMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
