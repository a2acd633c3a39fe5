/*
 * Shows voted candidates as read-only rows, using the same row layout and ViewHolder pattern as
 * the voting list. For an item marked voted it shows the filled form: a rank badge, the name,
 * position and vote count, and the avatar. The badge is an icon for ranks 1 to 3 and a number
 * beyond that. The rank is the list position plus one, so the list's order is the ranking, and no
 * click listeners are attached.
 */
package com.dorvovio.wisefans.sfv.votes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;

import java.util.ArrayList;

public class AdapterResultsVotesCandidate extends BaseAdapter {
    /**
     * Backing list, held by reference; a null list counts as empty.
     */
    private ArrayList<VotedCandidate> mData;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private int mVotePosition = -1;

    private final int TYPE_VOTE_NOW  = 1;
    private final int TYPE_VOTED = 2;

    public AdapterResultsVotesCandidate(Context context, ArrayList<VotedCandidate> data) {

            mData = data;
        mInflater = LayoutInflater.from(context);
        // Disk-only caching; resetViewBeforeLoading blanks a recycled avatar before its new image
        // arrives, and RGB_565 halves memory per pixel compared with ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // A null or empty list gives null; other out-of-range indexes throw from ArrayList.get.
        return (mData == null || mData.size() == 0) ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final VotedCandidate item = mData.get(pos);
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in the tag for reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.vote_candidate_list_item, null);
            holder = new ViewHolder();
            holder.layoutVoted = (RelativeLayout) view.findViewById(R.id.layout_voted_item);
            holder.layoutVoteNow = (LinearLayout) view.findViewById(R.id.layout_vote_now_item);

            // vote now
            holder.tvVoteOrder = (ImageView) view.findViewById(R.id.tv_vote_order);
            holder.btnVoteNow = (Button) view.findViewById(R.id.btn_vote_now);

            // voted
            holder.imvVotedAvatar = (ImageView) view.findViewById(R.id.imv_voted_avatar);
            holder.tvVotedOrder = (TextView) view.findViewById(R.id.tv_voted_order);
            holder.ivVoteOrder = (ImageView) view.findViewById(R.id.iv_vote_image);
            holder.tvVotedName = (TextView) view.findViewById(R.id.tv_voted_name);
            holder.tvVotedPosition = (TextView) view.findViewById(R.id.tv_voted_position_content);
            holder.tvTotalNumber = (TextView) view.findViewById(R.id.tv_voted_total_number_content);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // One-based rank: pos 0 shows rank 1 and pos 9 shows rank 10.
        final int positionVote = pos + 1;

        if (item.isVoted()) {
            // Start from the icon form, since a recycled row may still show a number; the default
            // case below switches back to the number for ranks above 3.
            holder.ivVoteOrder.setVisibility(View.VISIBLE);
            holder.tvVotedOrder.setVisibility(View.GONE);

            setViewVisible(holder, TYPE_VOTED);

            // Example: pos 1 gives rank 2 and ic_vote_2; pos 3 gives rank 4, so the icon is
            // cleared and hidden and "4" is shown as text.
            switch (positionVote) {
                case 1:
                    holder.ivVoteOrder.setBackgroundResource(R.drawable.ic_vote_1);
                    break;
                case 2:
                    holder.ivVoteOrder.setBackgroundResource(R.drawable.ic_vote_2);
                    break;
                case 3:
                    holder.ivVoteOrder.setBackgroundResource(R.drawable.ic_vote_3);
                    break;
                default:
                    holder.ivVoteOrder.setBackgroundResource(0);
                    holder.ivVoteOrder.setVisibility(View.GONE);
                    holder.tvVotedOrder.setVisibility(View.VISIBLE);
                    holder.tvVotedOrder.setText(positionVote + "");
                    break;
            }

            // voted
            holder.tvVotedName.setText(item.getName());
            holder.tvVotedPosition.setText(item.getPosition());
            holder.tvTotalNumber.setText(item.getVoteCount());

            if (!TextUtils.isEmpty(item.getImageUrl())) {
                mImageLoader.displayImage(item.getImageUrl(), holder.imvVotedAvatar, mOptions);
            } else {
                // A recycled row drops the avatar it showed, and any load still coming for it.
                mImageLoader.cancelDisplayTask(holder.imvVotedAvatar);
                holder.imvVotedAvatar.setImageDrawable(null);
            }
        }

        return view;
    }

    public ArrayList<VotedCandidate> getData() {
        return mData;
    }

    /**
     * Swaps the list reference without notifyDataSetChanged, so the caller must call it for the
     * list to redraw.
     */
    public void setData(ArrayList<VotedCandidate> data) {
        this.mData = data;
    }

    public int getCurrentClickPosition() {
        return mVotePosition;
    }

    static class ViewHolder {
        // vote now
        RelativeLayout layoutVoted;
        LinearLayout layoutVoteNow;
        ImageView tvVoteOrder;
        Button btnVoteNow;

        // voted
        ImageView imvVotedAvatar;
        TextView tvVotedOrder;
        ImageView ivVoteOrder;
        TextView tvVotedName;
        TextView tvVotedPosition;
        TextView tvTotalNumber;
    }

    /**
     * Shows exactly one of the two row forms; any other type leaves both unchanged.
     */
    private void setViewVisible (ViewHolder holder, int type) {
        if (type == TYPE_VOTE_NOW) {
            holder.layoutVoted.setVisibility(View.GONE);
            holder.layoutVoteNow.setVisibility(View.VISIBLE);
        }else if (type == TYPE_VOTED) {
            holder.layoutVoteNow.setVisibility(View.GONE);
            holder.layoutVoted.setVisibility(View.VISIBLE);
        }
    }

}
