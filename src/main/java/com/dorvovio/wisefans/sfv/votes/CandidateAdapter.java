/*
 * A BaseAdapter over its own private list of Candidate rows. The constructor and later callers
 * load rows through notifyListObjectChanged. getView inflates candidate_adapter_item only when no
 * row is recycled and fills in the name, the position and the photo, which loads asynchronously
 * with an avatar placeholder.
 */
package com.dorvovio.wisefans.sfv.votes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/** Rows of the candidate picker: photo, name and position. */
public class CandidateAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Candidate> mList = new ArrayList<Candidate>();
	private DisplayImageOptions mOptions;

	public CandidateAdapter(Activity context, List<Candidate> list) {
		mContext = context;
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.fb_no_avatar, R.drawable.fb_no_avatar);
		// The constructor replaces the rows with the given list, which may be null and then leaves
		// no rows.
		notifyListObjectChanged(list, 0);
	}

	/** Type 0 replaces the rows, 1 appends them. The rows are a copy: the caller keeps its list. */
	public void notifyListObjectChanged(List<Candidate> list, int type) {
		// Any type other than 0 appends. For example, 20 rows followed by type 1 with 10 more
		// gives 30 rows, while type 0 with null gives an empty list.
		if (type == 0) {
			mList = new ArrayList<Candidate>();
		}
		if (list != null) {
			mList.addAll(list);
		}
		// The view is redrawn even when a null list changed nothing.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Candidate getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the rows are replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The parent supplies layout parameters, but the row is not attached to it here.
			view = mContext.getLayoutInflater().inflate(R.layout.candidate_adapter_item, parent, false);
		}
		Candidate c = mList.get(position);
		((TextView) view.findViewById(R.id.candidate_name)).setText(c.candidateName);
		((TextView) view.findViewById(R.id.candidate_position)).setText(c.candidatePosition);
		// fb_no_avatar is passed as both placeholder arguments.
		ImageLoader.getInstance().displayImage(c.imageUrl, (ImageView) view.findViewById(R.id.candidate_image), mOptions);
		return view;
	}
}
