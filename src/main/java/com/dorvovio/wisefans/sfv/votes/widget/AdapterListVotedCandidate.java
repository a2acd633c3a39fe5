/*
 * Binds a list of VotedCandidate items into rows that show either a filled vote slot or an empty
 * vote-now slot, depending on each item's isVoted flag. Both row forms live in one inflated
 * layout, and setViewVisible hides one and shows the other, so a recycled row can switch form
 * without being inflated again. The row position plus one is the rank shown, with an icon for
 * ranks 1 to 3 and a number beyond that. Clicks go to the owning VotesFragment. A filled slot asks
 * it to confirm removing the vote. An empty slot opens the candidate picker for mEventId unless
 * the fragment is loading or the event has not started, and records the clicked row in
 * mVotePosition first.
 */
package com.dorvovio.wisefans.sfv.votes.widget;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.votes.Candidates4VoteEventActivity;
import com.dorvovio.wisefans.sfv.votes.VotesFragment;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;
import com.dorvovio.wisefans.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;

public class AdapterListVotedCandidate extends BaseAdapter {
    /**
     * Backing list, held by reference and not copied; getCount treats null as an empty list.
     */
    private ArrayList<VotedCandidate> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Owning fragment; click handlers ask it for its loading state, its activity and the
     * remove-vote dialog, and start the picker through it.
     */
    private VotesFragment mFragment;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    /**
     * Zero-based row whose Vote now button last launched the candidate picker; stays -1 until one
     * does.
     */
    private int mVotePosition = -1;
    /**
     * Kept as a string but parsed with Integer.valueOf when the picker is launched, so it must
     * hold a decimal int or that click throws NumberFormatException.
     */
    private String mEventId;
    private final int TYPE_VOTE_NOW  = 1;
    private final int TYPE_VOTED = 2;

    public AdapterListVotedCandidate(VotesFragment fragment, ArrayList<VotedCandidate> data, String eventId) {
        // With no fragment, or no activity attached to it, the constructor returns with mData and
        // the other fields still null, so getCount reports 0 and no row is ever built.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        mData = data;
        mEventId = eventId;
        mFragment = fragment;
        // The application context outlives the activity, so holding it does not keep the activity
        // alive; toasts use the fragment's activity instead.
        mContext = fragment.getActivity().getApplicationContext();

        mInflater = LayoutInflater.from(mContext);
        // Avatars are cached on disk only. resetViewBeforeLoading clears a recycled image view
        // before its new image loads, and RGB_565 takes two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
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
        // A null or empty list gives null; any other out-of-range index throws
        // IndexOutOfBoundsException from ArrayList.
        if (mData == null || mData.size() == 0) {
            return null;
        }

        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final VotedCandidate item = mData.get(pos);
        ViewHolder holder = null;
        if (view == null) {
            // The holder is stored in the view's tag so a recycled row skips the findViewById
            // lookups.
            view = mInflater.inflate(R.layout.vote_candidate_list_item, null);
            holder = new ViewHolder();
            holder.layoutVoted = (RelativeLayout) view.findViewById(R.id.layout_voted_item);
            holder.layoutVoteNow = (LinearLayout) view.findViewById(R.id.layout_vote_now_item);

            // vote now
            holder.tvVoteOrder = (ImageView) view.findViewById(R.id.tv_vote_order);
            holder.btnVoteNow = (Button) view.findViewById(R.id.btn_vote_now);

            // voted
            holder.imvVotedAvatar = (RoundedImageView) view.findViewById(R.id.imv_voted_avatar);
            holder.tvVotedOrder = (TextView) view.findViewById(R.id.tv_voted_order);
            holder.tvVotedName = (TextView) view.findViewById(R.id.tv_voted_name);
            holder.ivVoteOrder = (ImageView) view.findViewById(R.id.iv_vote_image);
            holder.tvVotedPosition = (TextView) view.findViewById(R.id.tv_voted_position_content);
            holder.tvTotalNumber = (TextView) view.findViewById(R.id.tv_voted_total_number_content);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Rank is one-based: pos 0 shows rank 1 and pos 4 shows rank 5.
        final int positionVote = pos + 1;

        if (item.isVoted()) {
            setViewVisible(holder, TYPE_VOTED);

            // Start from the icon form, because a recycled row may still show a number; the
            // default case below switches back to the number for ranks above 3.
            holder.ivVoteOrder.setVisibility(View.VISIBLE);
            holder.tvVotedOrder.setVisibility(View.GONE);

            setViewVisible(holder, TYPE_VOTED);

            // Example: pos 2 gives rank 3 and the ic_vote_3 icon; pos 6 gives rank 7, so the icon
            // is cleared and hidden and "7" shows in tvVotedOrder.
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

            // The listener is replaced on every bind so the click acts on this row's current item,
            // not on the item the recycled view showed before.
            holder.layoutVoted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the fragment is loading, a click only shows a toast and changes
                    // nothing.
                    if (mFragment.isLoading()) {
                        Toast.makeText(mFragment.getActivity(), mContext.getString(R.string.vote_is_loading), Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        mFragment.showConfirmRemoveVoteDialog(item);
                        return;
                    }
                }
            });

        } else {
            // vote now
            setViewVisible(holder, TYPE_VOTE_NOW);

            // Ranks 1 to 3 get an icon. Other ranks clear the background a recycled row showed.
            switch (positionVote) {
                case 1:
                    holder.tvVoteOrder.setBackgroundResource(R.drawable.ic_vote_1);
                    break;
                case 2:
                    holder.tvVoteOrder.setBackgroundResource(R.drawable.ic_vote_2);
                    break;
                case 3:
                    holder.tvVoteOrder.setBackgroundResource(R.drawable.ic_vote_3);
                    break;
                default:
                    holder.tvVoteOrder.setBackgroundResource(0);
                    break;
            }

            // Replaced on every bind so the click captures this row's pos.
            holder.btnVoteNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFragment.isLoading()) {
                        Toast.makeText(mFragment.getActivity(), mContext.getString(R.string.vote_is_loading), Toast.LENGTH_SHORT).show();
                    } else {
                        // The start date is read from the event table at click time. An empty date
                        // lets voting go ahead; a date later than now blocks it with a toast
                        // naming the formatted start time.
                        String startDate = DBHelper.getInstance().getEventTable().getEventById(mEventId).getStartDate();

                        if (!TextUtils.isEmpty(startDate) && Utils.convertVoteTimeToDate(startDate).after(new Date())) {
                            String strTimes = Utils.getDateTimeEvent(mContext, startDate);
                            String mess = mFragment.getActivity().getString(R.string.vote_error, strTimes);
                            Toast.makeText(mFragment.getActivity(), mess, Toast.LENGTH_SHORT).show();
                        } else {
                            // Stored before the picker starts, so getCurrentClickPosition returns
                            // this row while the picker is open and after it returns.
                            mVotePosition = pos;
                            Intent intent = new Intent(mFragment.getActivity(), Candidates4VoteEventActivity.class);
                            intent.putExtra(Candidates4VoteEventActivity.KEY_VOTE_ID, Integer.valueOf(mEventId));
                            // Started through the fragment, so the REQUEST_CANDIDATE result comes
                            // back to the fragment's onActivityResult.
                            mFragment.startActivityForResult(intent, VotesFragment.REQUEST_CANDIDATE);
                        }
                    }
                }
            });
        }

        return view;
    }

    public ArrayList<VotedCandidate> getData() {
        return mData;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged so visible rows are bound
     * again.
     */
    public void setData(ArrayList<VotedCandidate> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Click handlers read mEventId when they run, so rows already on screen use the new id without
     * being bound again.
     */
    public void setEventId(String id) {
        mEventId = id;
    }

    /**
     * Returns -1 until a Vote now click has passed both the loading check and the start-date
     * check.
     */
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
        RoundedImageView imvVotedAvatar;
        TextView tvVotedOrder;
        ImageView ivVoteOrder;
        TextView tvVotedName;
        TextView tvVotedPosition;
        TextView tvTotalNumber;
    }

    /**
     * Any type other than the two constants leaves both layouts as they were.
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
