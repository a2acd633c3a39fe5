/*
 * Binds a vector of posts to rows on a player's detail screen, where each row shows either a
 * sponsor ad image or a post with the player's name and picture. getView inflates a row or reuses
 * a recycled one through a cached ViewHolder, switches between the ad and post look, and attaches
 * click handlers that open ads, comments or links, or send like and unlike requests through the
 * activity's FacebookShare. Like results change the PostVO in place, save it through DBHelper's
 * post table and ask the activity to refresh the list. Binding the last row can also ask the
 * activity to load more posts.
 */
package com.dorvovio.wisefans.sfv.players.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.ConfigVO;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.players.PlayerDetailActivity;
import com.dorvovio.wisefans.sfv.players.ViewFBCommentActivity;
import com.dorvovio.wisefans.sfv.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.sfv.sponsor.PlayerAds;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;

import java.util.Vector;

public class PostListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	/**
	 * Supplies FacebookShare, progress dialogs, toasts, the loading flags and the list-refresh
	 * callback, and is the context for every inflate and intent.
	 */
	private PlayerDetailActivity activity;
	/**
	 * getCount and getItem treat a null vector as empty, and single entries may be null, which
	 * getView draws as a bare row.
	 */
	private Vector<PostVO> data;
	private DBHelper dbHelper;
	private FacebookShare fbShare;
	private ImageLoader imageLoader = null;

	/**
	 * mOptions uses blank_images as its placeholder for post photos and for the asset fallback of
	 * the player picture, while mOptionsAds is built with 0 for both resources.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsAds;
	private PlayerVO player;

	/**
	 * These only drive showViewType; getItemViewType is not overridden, so ad and post rows share
	 * one layout and recycle into each other.
	 */
	private final int TYPE_ADS = 1;
	private final int TYPE_POST = 2;

	/**
	 * Stored as the row's tag, so a non-null tag marks a row that was built for a post.
	 */
	static class ViewHolder {
		PlayerAds layoutAds;
		TextView message_text, like_count, comment_count, tvDateTime, name;
		ImageView icon_image, crrImage;
	}

	/**
	 * The FacebookShare reference is read from the activity once here, so the activity must have
	 * it ready before the adapter is built.
	 */
	public PostListAdapter(PlayerDetailActivity activity, Vector<PostVO> data,
			PlayerVO player) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbHelper = DBHelper.getInstance();
		fbShare = this.activity.getFbShare();

		imageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.blank_images,
				R.drawable.blank_images);
		this.player = player;
		mOptionsAds = ImageUtils.getDisplayImageOptions(0, 0);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever the data changes.
		return position;
	}

	/**
	 * Matches on post.id with equals, so the argument's id must not be null. Example: with ids a,
	 * b, c, looking up d returns 2, and an empty vector returns -1.
	 */
	public int getPosition(PostVO post) {
		for (int i = 0; i < data.size(); i++) {
			if (post.id.equals(data.get(i).id))
				return i;
		}
		// not found: falls back to the last index
		return data.size() - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final PostVO post = data.get(position);
		// A null entry gets the bare layout with no holder attached and no binding. A recycled
		// bare view is returned unchanged, but one that showed a post is not reused. A post never
		// reuses a bare view, which has no holder.
		if (post == null) {
			if (rowView == null || rowView.getTag() != null) {
				rowView = inflater.inflate(R.layout.player_posts_item, null);
			}
		} else {
			ViewHolder holder = null;
			if (rowView == null || rowView.getTag() == null) {
				rowView = inflater.inflate(R.layout.player_posts_item, null);
				holder = new ViewHolder();
				holder.layoutAds = (PlayerAds) rowView
						.findViewById(R.id.layout_ads);
				holder.message_text = (TextView) rowView
						.findViewById(R.id.message_text);
				holder.icon_image = (ImageView) rowView
						.findViewById(R.id.message_icon);
				holder.like_count = (TextView) rowView
						.findViewById(R.id.message_like_count);
				holder.comment_count = (TextView) rowView
						.findViewById(R.id.message_comment_count);
				holder.tvDateTime = (TextView) rowView
						.findViewById(R.id.tv_date_time);

				holder.name = (TextView) rowView.findViewById(R.id.player_name);
				holder.crrImage = (ImageView) rowView
						.findViewById(R.id.player_image);

				rowView.setTag(holder);
			}

			else {
				holder = (ViewHolder) rowView.getTag();
			}
			// A post carrying an ad is drawn as an ad row.
			if (post.getAds() != null) {
				showViewType(holder, TYPE_ADS);
				final ImageView imgv = (ImageView) holder.layoutAds
						.findViewById(R.id.imv_ads);

				// The ad image is hidden when loading starts and shown only on completion, so
				// after a failure or cancel it stays hidden.
				imageLoader.displayImage(post.getAds().getImage720(), imgv,
						mOptionsAds, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								if (imgv != null)
									imgv.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								if (imgv != null)
									imgv.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

				// Set again on every bind so a recycled row opens the ad of the post it now shows;
				// setType(1) changes the ad object itself before it is put into the intent.
				imgv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ScrollingAdsItem ads = post.getAds();
						ads.setType(1);
						Intent i = new Intent(activity,
								AdsPlayerActivity.class);
						i.putExtra(Constants.KEY_ADS_PLAYER_ITEM, ads);
						activity.startActivity(i);
					}


				});

			} else {
				showViewType(holder, TYPE_POST);

				// Read from ConfigVO on each bind, so a changed font size applies as rows rebind.
				holder.message_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						ConfigVO.getPostTextFontSize());

				holder.name.setText(player.popular_name);
				final ImageView thumImage = holder.crrImage;
				imageLoader.displayImage(player.image, thumImage, ImageUtils
						.getDisplayImageOptions(R.drawable.bg_bio_default,
								R.drawable.bg_bio_default),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								imageLoader.displayImage(
										"assets://player_images/" + player.id
												+ ".jpg", thumImage, mOptions);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

				if (ConfigVO.isShowPostDateTime()) {
					holder.tvDateTime.setText(Utils.getDateTime(activity,
							post.created_time, false));
					holder.tvDateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							ConfigVO.getPostTextFontSize());
					holder.tvDateTime.setVisibility(View.VISIBLE);
				} else
					holder.tvDateTime.setVisibility(View.GONE);

				// Only post_type 0 reacts; read permission is requested first, and the callback
				// opens the comments without checking the response.
				holder.comment_count.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (post.post_type == 0) { // FB post
							if (Utils.checkNetworkAvailable(activity)) {
								fbShare.requestReadPermission(new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										showComments(post);
									}
								});
							} else {
								activity.showToastMassage(R.string.msg_no_network);
							}
						}
					}
				});

				// Only FB_liked == 1 shows the active icon; any other value shows the plain one.
				if (post.FB_liked == 1) { // liked
					holder.like_count.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like_active, 0, 0, 0);
				} else
					holder.like_count.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.like, 0, 0, 0);
				final TextView like_count = holder.like_count;
				holder.like_count.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Utils.checkNetworkAvailable(activity)) {
							Toast.makeText(activity,
									R.string.msg_no_network,
									Toast.LENGTH_LONG).show();
						} else {
							// The progress dialog opened here is closed in each of the three
							// listener callbacks.
							activity.showProgressDialog(activity
									.getString(R.string.processing_data));
							fbShare.sendLikePost(post.FB_liked, post.id,
									activity,
									new FacebookShare.UserActionRequestListener() {
										@Override
										public void onCompleted(Response response) {
											activity.closeProgressDialog();
											// The callbacks may arrive off the UI thread, so every
											// view and post change below is posted through
											// runOnUiThread.
											if (response.getError() != null) {
												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {

														activity.showToastMassage(activity
																.getString(
																		R.string.cannot_likes,
																		"post"));

													}
												});
											} else {
												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// Branches on the state from before the request.
														// Liking with a count of 5 gives 6 and FB_liked 1;
														// unliking takes 6 back to 5 but never goes below 0.
														// Both paths save the post and refresh the list.
														if (post.FB_liked == 0) {
															activity.showToastMassage(R.string.like_successfully);
															like_count
																	.setCompoundDrawablesWithIntrinsicBounds(
																			R.drawable.like_active,
																			0,
																			0,
																			0);
															post.FB_like_count++;
															post.FB_liked = 1;
															dbHelper.getPostTable()
																	.updatePost(
																			post);
															activity.onChangePostListNotify(
																	false, true);
														} else {
															activity.showToastMassage(R.string.unlike_successfully);
															like_count
																	.setCompoundDrawablesWithIntrinsicBounds(
																			R.drawable.like,
																			0,
																			0,
																			0);
															if (post.FB_like_count > 0)
																post.FB_like_count--;
															post.FB_liked = 0;
															dbHelper.getPostTable()
																	.updatePost(
																			post);
															activity.onChangePostListNotify(
																	false, true);
														}
													}
												});
											}
										}

										@Override
										public void onAlreadyDone() {
											activity.closeProgressDialog();
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// An already-done reply means the post already has
													// the state that was asked for, the opposite of
													// FB_liked. The count is left unchanged.
													activity.showToastMassage(R.string.already_liked_unliked);
													like_count
															.setCompoundDrawablesWithIntrinsicBounds(
																	post.FB_liked == 0 ? R.drawable.like_active : R.drawable.like,
																	0, 0, 0);
													// Flips FB_liked to match the icon that was just
													// set.
													post.FB_liked = post.FB_liked == 0 ? 1 : 0;

													dbHelper.getPostTable()
															.updatePost(post);
													activity.onChangePostListNotify(
															false, true);

												}
											});
										}

										// Only a toast is shown; the post, its icon and the
										// database are left as they were.
										@Override
										public void onNoPermission() {
											activity.closeProgressDialog();
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													activity.showToastMassage(R.string.no_permission);
												}
											});
										}
									});
						}
					}
				});

				holder.message_text.setText(post.message);

				// The photo view is not cached in the holder and is hidden first, so a recycled
				// row does not show the photo of an earlier post until the new one loads.
				final ImageView photoviewer = (ImageView) rowView
						.findViewById(R.id.fb_photo);
				photoviewer.setVisibility(View.GONE);

				if (post.post_type == 0) {
					// facebook icon
					holder.icon_image
							.setBackgroundResource(R.drawable.social_fbicon);
					// Concatenation turns the counts into strings; an int passed to setText would
					// be read as a string resource id.
					holder.like_count.setText("" + post.FB_like_count);
					holder.like_count.setVisibility(View.VISIBLE);

					holder.comment_count.setText("" + post.FB_comment_count);
					holder.comment_count.setVisibility(View.VISIBLE);

					// A null or empty picture leaves the photo hidden and attaches no click
					// listener in this bind.
					if (post.picture != null && post.picture.length() > 0) {

						imageLoader.displayImage(post.picture, photoviewer,
								mOptions, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										photoviewer.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										photoviewer.setVisibility(View.GONE);

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

										photoviewer.setVisibility(View.VISIBLE);

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
										photoviewer.setVisibility(View.GONE);
									}
								});

						photoviewer.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showFullLink(post.link);

							}
						});

					}

					// Status posts and links to Facebook events hide both counts; other types keep
					// the counts that were made visible above.
					if ("status".equals(post.message_type)) {
						setViewTypeLikeAndComment(holder, false, false);
					}

					else if ("link".equals(post.message_type)) {

						if (post.link != null && post.link
								.startsWith("https://www.facebook.com/events")) {
							setViewTypeLikeAndComment(holder, false, false);
						}
					}

				} else {
					// twitter icon
					holder.icon_image
							.setBackgroundResource(R.drawable.social_twicon);
					holder.like_count.setVisibility(View.GONE);
					holder.comment_count.setVisibility(View.GONE);

				}

			}

			// Runs only for a non-null last row while the list is below the show limit. It loads
			// more only when the Facebook post count is an exact multiple of the download size,
			// the activity is not already loading, and more may be loaded. With a download size of
			// 25, a count of 25 loads more but 23 does not, since the last page came back short. A
			// count of 0 also passes.
			if (position == getCount() - 1
					&& (getCount() < ConfigVO.getMaxPostShow())) {
				if (getCountFbPost() % ConfigVO.getMaxPostDownload() == 0
						&& !activity.isLoadingFromServer
						&& activity.canLoadMorePostFB) {
					WFLog.getInstance().logD("Load More post " + position);
					activity.loadMorePost();
				}
			}
		}
		return rowView;
	}

	/**
	 * Counts each entry with post_type 0, whether or not it carries an ad.
	 */
	private int getCountFbPost() {
		int count = 0;
		for (PostVO p : data) {
			if (p.post_type == 0) { // FB post
				count++;
			}
		}
		return count;
	}

	/**
	 * Changes only the ad layout's visibility; the post widgets of an ad row are not hidden here.
	 */
	private void showViewType(ViewHolder holder, int typeview) {
		switch (typeview) {
		case TYPE_ADS:
			holder.layoutAds.setVisibility(View.VISIBLE);
			break;
		case TYPE_POST:
			holder.layoutAds.setVisibility(View.GONE);
			break;

		}
	}

	private void setViewTypeLikeAndComment(ViewHolder holder, boolean isLike,
			boolean isComment) {
		if (isLike)
			holder.like_count.setVisibility(View.VISIBLE);
		else
			holder.like_count.setVisibility(View.GONE);
		if (isComment)
			holder.comment_count.setVisibility(View.VISIBLE);
		else
			holder.comment_count.setVisibility(View.GONE);
	}

	/**
	 * Only swaps the reference; the caller must notify the list so rows rebind.
	 */
	public void setData(Vector<PostVO> data) {
		this.data = data;
	}

	/**
	 * Sends message 1 to BaseFragment's static handler before opening the link in an ACTION_VIEW
	 * activity.
	 */
	private void showFullLink(String link) {
		Message msgObj = BaseFragment.handler.obtainMessage();
		msgObj.what = 1;
		BaseFragment.handler.sendMessage(msgObj);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		activity.startActivity(intent);

	}

	/**
	 * A null post is ignored. The comment screen gets the post id, its like count and the current
	 * player's id and is started for a result with REQUEST_FB_COMMENT, after which the activity
	 * records its current position.
	 */
	private void showComments(PostVO post) {
		if (post != null) {
			Intent intent = new Intent(activity, ViewFBCommentActivity.class);
			intent.putExtra(ViewFBCommentActivity.FEED_ID, post.id);
			intent.putExtra(ViewFBCommentActivity.LIKE_COUNT, post.FB_like_count);
			intent.putExtra("PLAYER_ID", activity.getCurrentPlayer().id);
			activity.startActivityForResult(intent, PlayerDetailActivity.REQUEST_FB_COMMENT);
			activity.setCurrentPosition();
		}

	}

}
