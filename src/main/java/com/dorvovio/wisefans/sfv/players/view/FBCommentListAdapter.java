/*
 * Binds Facebook comments into list rows for FBCommentFragment and handles each row's like button.
 * getView fills the text, date, like count and avatar, then wires a click that asks FacebookShare
 * to like or unlike the comment based on its current user_liked flag. A successful reply updates
 * the CommentVO and redraws the list on the UI thread. Binding the last row asks the fragment for
 * the next page, so paging follows scrolling.
 */
package com.dorvovio.wisefans.sfv.players.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.sfv.model.vo.CommentVO;
import com.dorvovio.wisefans.sfv.players.FBCommentFragment;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;

public class FBCommentListAdapter extends BaseAdapter {

	private FragmentActivity activity;
	private ArrayList<CommentVO> data;
	/**
	 * Static, so every instance uses the inflater from whichever adapter was constructed last.
	 */
	private static LayoutInflater inflater = null;
	private ImageFetcher imageLoader;
	private FacebookShare fbShare;
	
	/**
	 * The fragment supplies the activity, the FacebookShare instance, dialogs, toasts and paging.
	 */
	FBCommentFragment  controller;

	public FBCommentListAdapter(FBCommentFragment ctrl, ArrayList<CommentVO> d, ImageFetcher il) {
		this.controller = ctrl;
		data = d;
		activity = ctrl.getActivity();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = il;
		fbShare = ctrl.getFbShare();
	}

	public int getCount() {
		return data.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final CommentVO comment = data.get(position);
		// Recycled rows are reused as they are, and the fields below overwrite their contents.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.comment_item, null);
		}

		if (comment != null) {
			TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
			ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
			TextView user_name = (TextView) vi.findViewById(R.id.user_name);
			TextView created_time = (TextView) vi.findViewById(R.id.comment_created_time);
			TextView like_count = (TextView) vi.findViewById(R.id.comment_like_count);
			final ImageButton btn_like = (ImageButton) vi.findViewById(R.id.btn_like_comment);

			comment_text.setText(comment.message);
			try {
				// A ParseException is only printed, so the time view keeps whatever text it had.
				created_time.setText(Utils.getFacebookDate(comment.created_time, true));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			user_name.setText(comment.from_name);
			like_count.setText(comment.likes_count + "");

			// The avatar comes from the Graph API picture endpoint for the commenter's user id.
			String photo_url = "https://graph.facebook.com/" + comment.from_userId + "/picture";

			imageLoader.loadImage(photo_url, user_image);

			// A comment the user already likes shows the unlike icon, because pressing it will
			// unlike.
			if (comment.user_liked) {
				btn_like.setImageResource(R.drawable.unlike_icon);
			} else {
				btn_like.setImageResource(R.drawable.like_icon_fb);
			}

			// add event click like button
			btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.checkNetworkAvailable(activity)) {
						Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_LONG).show();
					} else {
						controller.showProgressDialog(activity.getString(R.string.processing_data));
						// The current user_liked flag tells sendLikeComment whether to like or
						// unlike; the flag itself changes only after a successful reply.
						fbShare.sendLikeComment(comment.user_liked, comment.id, controller, new FacebookShare.UserActionRequestListener() {

							@Override
							public void onCompleted(Response response) {
								controller.closeProgressDialog();
								// On error the flag, count and icon stay as they were.
								if (response.getError() != null) { // if error
									controller.showToastMassage( controller.getString(R.string.cannot_likes, "comment"));
								} else {
									try {
										// on successfully
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Flips the flag and moves the count by one, so 5
												// likes become 4 on unlike or 6 on like;
												// notifyDataSetChanged then redraws the count text.
												if (comment.user_liked) {
													comment.user_liked = false;// unlike
													controller.showToastMassage(R.string.unlike_successfully);
													btn_like.setImageResource(R.drawable.like_icon_fb);
													comment.likes_count--;
												} else {
													comment.user_liked = true;// like
													controller.showToastMassage(R.string.like_successfully);
													btn_like.setImageResource(R.drawable.unlike_icon);
													comment.likes_count++;
												}

												notifyDataSetChanged();
											}
										});
									} catch (Exception ex) {
									}
								}
							}

							@Override
							public void onAlreadyDone() {
								controller.closeProgressDialog();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										controller.showToastMassage(R.string.already_liked_unliked);
										btn_like.setImageResource(R.drawable.like_icon_fb);
										comment.user_liked = false;

										controller.onChangeCommentListNotify(null,false);
									}
								});
							}

							@Override
							public void onNoPermission() {
								controller.closeProgressDialog();
								controller.showToastMassage(R.string.no_permission);
							}
						});
					}
				}
			});

			// Runs every time the last row is bound; with 25 comments, binding position 24
			// requests the next page.
			if ((position + 1) == getCount()) { // load next page
				controller.loadNextComments();
			}

		}
		return vi;
	}
}
