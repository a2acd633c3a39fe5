/*
 * Lists a tournament's matches as ticket rows and pages through them twenty at a time. The matches
 * of every season are flattened into mListAllMatch. updateOffsetTotal then sets where the next
 * page ends, and loadMore copies that slice into mListMatches, the only list the ListView sees. A
 * caller that extends the list calls updateOffsetTotal and then loadMore, and can ask canLoadMore
 * first; setData swaps the tournament and reloads. Each row shows stadium, time, team names and
 * logos, falls back to a bundled flag image when a logo fails, and has a buy button that opens the
 * match's ticket URL.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Season;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.slidemenu.ActivityBaseClone;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterTicket extends BaseAdapter {

    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Matches currently shown; it grows by one page per loadMore and is the list getCount and
     * getItem read.
     */
    private ArrayList<Match> mListMatches;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Context mContext;

    private Tournament mTournament;
    private ArrayList<Season> mListSeason;
    /**
     * Every match of every season, in season order; pages are copied out of this list.
     */
    private ArrayList<Match> mListAllMatch;

    /**
     * Index in mListAllMatch where the next page starts; loadMore sets it to the number of shown
     * matches.
     */
    private int mOffset = 0;
    private int mCountEachTime = 20;
    /**
     * Exclusive end index for the next loadMore, never above the size of mListAllMatch.
     */
    private int mTotal = 0;

    /**
     * The order matters: updateOffsetTotal reads mListAllMatch, so updateAllMatch must run first,
     * and loadMore then copies the first page, so up to 20 rows exist before the adapter is
     * attached.
     */
    public AdapterTicket(Context context, Tournament tournament) {
        super();
        mContext = context;
        mTournament = tournament;
        mInflater = LayoutInflater.from(context);
        mOptions = ImageUtils.getDisplayImageOptions(R.drawable.news_home_loading, R.drawable.news_home_loading);
        updateAllMatch();
        updateOffsetTotal();
        loadMore();
    }

    @Override
    public int getCount() {
        return mListMatches == null ? 0 : mListMatches.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMatches == null ? null : mListMatches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // The match comes from the shown list, so position must be below getCount.
        final Match match = (Match) getItem(position);
        // A row is inflated only when no recycled view is passed in; otherwise its child views
        // come back from the holder stored as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ticket_item, null);
            holder = new ViewHolder();
            holder.tvStadium = (TextView) convertView.findViewById(R.id.tv_stadium);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTeamHomeName = (TextView) convertView.findViewById(R.id.tv_team_home_name);
            holder.tvTeamAwayName = (TextView) convertView.findViewById(R.id.tv_team_away_name);
            holder.btBuy = (Button) convertView.findViewById(R.id.btn_buy);
            holder.imgTeamHome = (ImageView) convertView.findViewById(R.id.img_team_home);
            holder.imgTeamAway = (ImageView) convertView.findViewById(R.id.img_team_away);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvStadium.setText(match.getStadium());
        holder.tvTime.setText(match.getDisplayTime());
        holder.tvTeamHomeName.setText(match.getTeamHome().getName());
        holder.tvTeamAwayName.setText(match.getTeamAway().getName());
        // If the logo URL fails to load, the listener replaces it with a local flag image for the
        // home team.
        mImageLoader.displayImage(match.getTeamHome().getLogoLink(), holder.imgTeamHome, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Fall back to the bundled flag image mapped from the team name
                String key = "";
                try {
                    String lang = Utils.getLanguageforRequest();
                    String urlID = "match/flag_map.json";
                    InputStream is;

                    is = mContext.getAssets().open(urlID);
                    // The whole asset is read in one call into a buffer sized by available().
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String strJson = new String(buffer);
                    JSONObject json = new JSONObject(strJson);
                    if (json.has(lang)) {
                        JSONObject resultLang = json.getJSONObject(lang);
                        if (resultLang.has(match.getTeamHome().getName().trim() + "")) {
                            key = resultLang.getString(match.getTeamHome().getName().trim() + "");
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage() + "");
                }
                // Runs after the lookup whether it found a key, found none or threw, since
                // exceptions above are only logged.
                mImageLoader.displayImage("assets://match/images/" + key.trim() + ".png", holder.imgTeamHome, mOptions);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        mImageLoader.displayImage(match.getTeamAway().getLogoLink(), holder.imgTeamAway, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Same fallback as for the home logo, keyed on the away team's trimmed name and
                // shown in the away image.
                String key = "";
                try {
                    String lang = Utils.getLanguageforRequest();
                    String urlID = "match/flag_map.json";
                    InputStream is;
                    is = mContext.getAssets().open(urlID);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String strJson = new String(buffer);
                    JSONObject json = new JSONObject(strJson);
                    if (json.has(lang)) {
                        JSONObject resultLang = json.getJSONObject(lang);
                        if (resultLang.has(match.getTeamAway().getName().trim() + "")) {
                            key = resultLang.getString(match.getTeamAway().getName().trim() + "");
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage() + "");
                }
                mImageLoader.displayImage("assets://match/images/" + key.trim() + ".png", holder.imgTeamAway, mOptions);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        holder.btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = match.getUrlTicket();

                // A null URL, the text null in any letter case, or an empty string all mean no
                // ticket sale, and only a toast is shown.
                if (url == null || url.equalsIgnoreCase("null") || url.length() <= 0) {
                    Toast.makeText(mContext, mContext.getText(R.string.store_ticket_notavaiable), Toast.LENGTH_LONG).show();
                } else {
                    // Notify both handlers before opening the ticket page
                    Message msgObj = ActivityBaseClone.handler.obtainMessage();
                    // Each message is obtained from the handler it is sent to and carries what =
                    // 1; a sent Message can't be sent again, so a second one is obtained for
                    // BaseFragment.
                    msgObj.what = 1;
                    ActivityBaseClone.handler.sendMessage(msgObj);

                    msgObj = BaseFragment.handler.obtainMessage();
                    msgObj.what = 1;
                    BaseFragment.handler.sendMessage(msgObj);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(match.getUrlTicket()));
                    // NEW_TASK lets startActivity work when mContext is not an Activity.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(browserIntent);
                }
            }
        });
        return convertView;
    }

    /**
     * Rebuilds the flat list in place, reusing the same ArrayList after the first call, by
     * appending each season's matches in the order getListSeason returns them.
     */
    private void updateAllMatch() {
        if (mListAllMatch == null) {
            mListAllMatch = new ArrayList<Match>();
        } else {
            mListAllMatch.clear();
        }
        mListSeason = mTournament.getListSeason();
        for (Season season : mListSeason) {
            mListAllMatch.addAll(season.getListMatch());
        }
    }

    public void updateOffsetTotal() {
        // Sets mTotal to the smaller of the match count and mOffset + 20; with 45 matches, offset
        // 0 gives 20, offset 20 gives 40 and offset 40 gives 45.
        if (mListAllMatch.size() < mOffset + mCountEachTime) {
            mTotal = mListAllMatch.size();
        } else {
            mTotal = mOffset + mCountEachTime;
        }
    }

    public void loadMore() {
        if (mListMatches == null) {
            mListMatches = new ArrayList<Match>();
        }
        // Copies indices mOffset up to mTotal - 1; if updateOffsetTotal wasn't called since the
        // last loadMore, mOffset already equals mTotal and nothing is added.
        for (int i = mOffset; i < mTotal; i++) {
            mListMatches.add(mListAllMatch.get(i));
        }
        mOffset = mListMatches.size();
    }

    public boolean canLoadMore() {
        // True while fewer matches are shown than exist across all seasons.
        return getCount() >= mListAllMatch.size() ? false : true;
    }

    /**
     * Swaps in a new tournament and rebuilds from scratch: the shown list is dropped and the
     * offset reset to 0.
     */
    public void setData(Tournament tour) {
        mTournament = tour;
        updateAllMatch();
        mOffset = 0;
        mListMatches = null;
        // Both branches leave mTotal equal to the full match count, since the else adds exactly
        // the difference, so the following loadMore shows every match of the new tournament rather
        // than one page.
        if (mTotal >= mListAllMatch.size()) {
            mTotal = mListAllMatch.size();
        } else {
            int dif = mListAllMatch.size() - mTotal;
            mTotal = mTotal + dif;
        }
        loadMore();
    }

    public Tournament getData() {
        return mTournament;
    }

    /**
     * Child views of one row, kept as the row's tag so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView tvStadium, tvTime, tvTeamHomeName, tvTeamAwayName;
        Button btBuy;
        ImageView imgTeamHome, imgTeamAway;
    }
}
