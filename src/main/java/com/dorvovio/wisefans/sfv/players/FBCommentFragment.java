/*
 * Shows one Facebook post's like count, pages through the Graph "comments" edge 25 at a time, and
 * posts new comments. The comments list is shared with FBCommentListAdapter. loadComments fills
 * that list through onChangeCommentListNotify, replacing it at offset 0 and appending otherwise.
 * The loading and hasMore flags gate loadNextComments, so only one page is fetched at a time and
 * paging stops at the last page or on failure.
 */
package com.dorvovio.wisefans.sfv.players;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.sfv.model.vo.CommentVO;
import com.dorvovio.wisefans.sfv.model.vo.ConfigVO;
import com.dorvovio.wisefans.sfv.players.view.FBCommentListAdapter;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.facebook.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The comments of a Facebook post, read from the Graph by pages (newest first), each liked or
 * unliked in FBCommentListAdapter; a new comment is sent with FacebookShare.sendPostComment.
 */
public class FBCommentFragment extends BaseFragment {
	private String postId;
	private FacebookShare fbShare;
	private final ArrayList<CommentVO> comments = new ArrayList<CommentVO>();
	private FBCommentListAdapter adapter;
	private boolean loading;
	private boolean hasMore = true;
	private EditText editComment;

	/**
	 * The arguments go into a Bundle, so they survive the fragment's re-creation; onCreateView
	 * reads postId and likeCount back from them.
	 */
	public static FBCommentFragment getIntance(String postId, String playerId, int likeCount) {
		FBCommentFragment f = new FBCommentFragment();
		Bundle b = new Bundle();
		b.putString("postId", postId);
		b.putString("playerId", playerId);
		b.putInt("likeCount", likeCount);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fb_comment_fragment, container, false);
		postId = getArguments().getString("postId");
		((TextView) v.findViewById(R.id.txt_like_count)).setText(getString(R.string.fb_post_likes,
				getArguments().getInt("likeCount")));
		// fbShare and adapter are created here, so getFbShare returns null until the view exists.
		fbShare = new FacebookShare(this);
		adapter = new FBCommentListAdapter(this, comments, new ImageFetcher(getActivity(), 100));
		((ListView) v.findViewById(R.id.comment_list)).setAdapter(adapter);
		editComment = (EditText) v.findViewById(R.id.edit_comment);
		v.findViewById(R.id.btn_send_comment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendComment();
			}
		});
		// The first page replaces whatever comments already holds.
		loadComments(0);
		return v;
	}

	public FacebookShare getFbShare() {
		return fbShare;
	}

	/** Called on each bind of the last row: only one page loads at a time, and none after the last. */
	public void loadNextComments() {
		if (!loading && hasMore) {
			loadComments(comments.size());
		}
	}

	/**
	 * loading is set before the request, so loadNextComments cannot start a second one. offset
	 * counts the comments already held: 25 after one full page, 50 after two.
	 */
	private void loadComments(final int offset) {
		loading = true;
		Bundle params = new Bundle();
		params.putString("access_token", WebServiceConfig.sFBAccessToken);
		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(ConfigVO.getMaxPostDownload()));
		fbShare.executeGetFromFB(postId + "/comments", params, new com.facebook.Request.Callback() {
			public void onCompleted(Response response) {
				loading = false;
				// After an error, paging stays off until a sent comment resets hasMore. The toast
				// is skipped once the fragment is detached.
				if (response.getError() != null) {
					hasMore = false;
					if (isAdded()) {
						showToastMassage(R.string.comments_not_loaded);
					}
					return;
				}
				ArrayList<CommentVO> page = new ArrayList<CommentVO>();
				try {
					Map<String, Object> map = response.getGraphObject().asMap();
					JSONArray data = (JSONArray) map.get("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						CommentVO c = new CommentVO();
						c.id = o.getString("id");
						c.message = o.optString("message");
						c.created_time = o.getString("created_time");
						c.from_name = o.getJSONObject("from").getString("name");
						c.from_userId = o.getJSONObject("from").getString("id");
						c.likes_count = o.optInt("like_count");
						c.user_liked = o.optBoolean("user_likes");
						page.add(c);
					}
					// More pages exist only when paging has a next link. A missing paging object,
					// like any parse failure, ends paging, but the comments parsed before the
					// failure are still shown.
					hasMore = ((JSONObject) map.get("paging")).has("next");
				} catch (Exception e) {
					hasMore = false;
				}
				// A positive offset appends. Offset 0, used for the first load and after sending,
				// replaces the list.
				onChangeCommentListNotify(page, offset > 0);
			}
		});
	}

	/** comments: a page to add (append) or to show instead (not append); null: only redraw. */
	public void onChangeCommentListNotify(ArrayList<CommentVO> page, boolean append) {
		if (page != null) {
			if (!append) {
				comments.clear();
			}
			comments.addAll(page);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Blank input is dropped silently. Without a network, only a toast is shown and no dialog
	 * opens.
	 */
	private void sendComment() {
		String text = editComment.getText().toString().trim();
		if (text.length() == 0) {
			return;
		} else if (!Utils.checkNetworkAvailable(getActivity())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		showProgressDialog(getString(R.string.processing_data));
		// Every listener outcome closes the progress dialog. Only a successful response clears the
		// box, resets hasMore and reloads from offset 0, so the new comment appears.
		fbShare.sendPostComment(postId, this, text, new FacebookShare.UserActionRequestListener() {
			public void onCompleted(Response response) {
				closeProgressDialog();
				if (response == null || response.getError() != null) {
					showToastMassage(R.string.comment_failed);
				} else {
					editComment.setText("");
					hasMore = true;
					loadComments(0);
				}
			}

			public void onAlreadyDone() {
				closeProgressDialog();
			}

			public void onNoPermission() {
				closeProgressDialog();
				showToastMassage(R.string.no_permission);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The helper from fbShare receives the fragment's resume, pause and activity results, so
		// requests started through it can complete.
		fbShare.getUiHelper().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fbShare.getUiHelper().onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
	}
}
