/*
 * Builds the content of the sliding menu and forwards its choices to HomeActivity. onCreateView
 * inflates a tablet or screen-sized layout, keeps every row and label, and registers this fragment
 * as click listener. onResume then resets every label from its string resource and shows or hides
 * the user block and logout row, depending on whether WFAccountProxy has a current user. onClick
 * maps each row id to a HomeActivity type constant, except logout, which goes through a
 * confirmation dialog before logging out and refreshing the menu. The fragment must be hosted by
 * HomeActivity, because clicks and logout cast the activity to it.
 */
package com.dorvovio.wisefans.sfv.view.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;

public class SlidingMenuFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Bundle key under which mContent survives recreation of the fragment.
	 */
	private static final String KEY_CONTENT = "SlidingMenuFragment:Content";

	/**
	 * Created lazily on the first updateUserInfor call together with displayImageOptions, then
	 * reused.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	/**
	 * Restored in onCreate and saved in onSaveInstanceState; no other code here reads or changes
	 * it.
	 */
	private String mContent = "???";
	private RelativeLayout layoutPlayer, layoutPhoto, layoutVideo, layoutStar,
			layoutClub, layoutMatches, layoutSearch, layoutMoreApp,
			layoutNews, layoutSetting, layoutElenco, layoutHome, layoutStore,
			layoutTimeLine, layoutVotes, layoutFansCheering, layoutLogout,
			layoutUserInfor, layoutInfo;
	private TextView txtUserName, txtEmail;
	private ImageView imgAvatar;
	private TextView tvPlayer, tvPhoto, tvVideo, tvStar, tvClub, tvMatches,
			tvSearch, tvMoreApp, tvNews, tvSetting, tvElenco, tvHome, tvStore,
			tvTimeLine, tvVotes, tvFansCheering, tvLogout, tvInfo;
	private ScreenUtil mScreenUtil;

	/**
	 * Instance method that returns a new fragment with no arguments and no state copied from this
	 * one.
	 */
	public SlidingMenuFragment newInstance() {
		return new SlidingMenuFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Labels are reset from string resources on every resume, so they follow whatever
		// resources are active at that moment.
		updateTextMenu();
		WFUser user = WFAccountProxy.getInstance().getCurrentUser();
		if (user != null) {
			updateUserInfor(user);
			// The user info block is shown and hidden together with the logout row.
			if (layoutLogout != null) {
				layoutLogout.setVisibility(View.VISIBLE);
				layoutUserInfor.setVisibility(View.VISIBLE);
			}
		} else {
			if (layoutLogout != null) {
				layoutLogout.setVisibility(View.GONE);
				layoutUserInfor.setVisibility(View.GONE);
			}
			// Logged out: the avatar goes back to the default drawable and the name field shows
			// the login string; txtEmail keeps its previous text.
			imgAvatar.setImageResource((R.drawable.ic_menu_user_default));
			setDefaultUserName(txtUserName);
		}
	}

	private void updateUserInfor(WFUser user) {
		txtUserName.setText(user.username);
		txtEmail.setText(user.email);
		// The default user drawable is passed for both image options, and the loader and options
		// are made only once.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			displayImageOptions = ImageUtils.getDisplayImageOptions(
					R.drawable.ic_menu_user_default,
					R.drawable.ic_menu_user_default);
		}
		// The loader fetches user.avatar and places it into imgAvatar using the stored options.
		imageLoader.displayImage(user.avatar, imgAvatar, displayImageOptions);
	}

	private void updateTextMenu() {
		tvPlayer.setText(R.string.menu_player);
		tvPhoto.setText(R.string.menu_photo);
		tvVideo.setText(R.string.menu_video);
		tvStar.setText(R.string.menu_star);
		tvClub.setText(R.string.menu_club);
		tvMatches.setText(R.string.menu_matches);
		tvSearch.setText(R.string.menu_search);
		tvMoreApp.setText(R.string.menu_more_app);
		tvNews.setText(R.string.menu_news);
		tvSetting.setText(R.string.menu_setting);
		tvElenco.setText(R.string.menu_elenco);
		tvHome.setText(R.string.menu_home);
		tvStore.setText(R.string.menu_store);
		tvVotes.setText(R.string.menu_votes);
		tvTimeLine.setText(R.string.menu_time_Line);
		tvFansCheering.setText(R.string.menu_fanscheering);
		tvLogout.setText(R.string.menu_button_logout);
		tvInfo.setText(R.string.menu_info);
	}

	private void setDefaultUserName(TextView txtUserName) {
		// Reads the string through the hosting activity, so the fragment must be attached when
		// this runs.
		txtUserName.setText(getActivity().getString(R.string.login));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Tablets always use fragment_menu; other devices resolve a layout id through ScreenUtil
		// from the fragment_menu array resource.
		if (Utils.isTablet(getActivity())) {
			view = inflater.inflate(R.layout.fragment_menu, null);
		} else {
			mScreenUtil = new ScreenUtil(getActivity());
			view = inflater.inflate(
					mScreenUtil.getResourceID(R.array.fragment_menu), null);
		}
		txtEmail = (TextView) view.findViewById(R.id.txt_user_email_value);
		txtUserName = (TextView) view.findViewById(R.id.txt_username);
		imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
		layoutUserInfor = (RelativeLayout) view.findViewById(R.id.ll_user_infor);
		layoutPlayer = (RelativeLayout) view.findViewById(R.id.layout_player);
		layoutPhoto = (RelativeLayout) view.findViewById(R.id.layout_photo);
		layoutVideo = (RelativeLayout) view.findViewById(R.id.layout_video);
		layoutStar = (RelativeLayout) view.findViewById(R.id.layout_star);
		layoutClub = (RelativeLayout) view.findViewById(R.id.layout_club);
		layoutMatches = (RelativeLayout) view.findViewById(R.id.layout_matches);
		layoutSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
		layoutMoreApp = (RelativeLayout) view.findViewById(R.id.layout_more_app);
		layoutNews = (RelativeLayout) view.findViewById(R.id.layout_news);
		layoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);
		layoutElenco = (RelativeLayout) view.findViewById(R.id.layout_elenco);
		layoutHome = (RelativeLayout) view.findViewById(R.id.layout_home);
		layoutStore = (RelativeLayout) view.findViewById(R.id.layout_store);
		layoutVotes = (RelativeLayout) view.findViewById(R.id.layout_vote);
		layoutTimeLine = (RelativeLayout) view
				.findViewById(R.id.layout_timeline);
		layoutFansCheering = (RelativeLayout) view
				.findViewById(R.id.layout_fanscheering);
		layoutLogout = (RelativeLayout) view.findViewById(R.id.layout_logout);
		layoutInfo = (RelativeLayout) view.findViewById(R.id.layout_info);

		tvPlayer = (TextView) view.findViewById(R.id.menu_player);
		tvPhoto = (TextView) view.findViewById(R.id.menu_photo);
		tvVideo = (TextView) view.findViewById(R.id.menu_video);
		tvStar = (TextView) view.findViewById(R.id.menu_star);
		tvClub = (TextView) view.findViewById(R.id.menu_club);
		tvMatches = (TextView) view.findViewById(R.id.menu_matches);
		tvSearch = (TextView) view.findViewById(R.id.menu_search);
		tvMoreApp = (TextView) view.findViewById(R.id.menu_more_app);
		tvNews = (TextView) view.findViewById(R.id.menu_news);
		tvSetting = (TextView) view.findViewById(R.id.menu_setting);
		tvElenco = (TextView) view.findViewById(R.id.menu_elenco);
		tvHome = (TextView) view.findViewById(R.id.menu_home);
		tvStore = (TextView) view.findViewById(R.id.menu_store);
		tvVotes = (TextView) view.findViewById(R.id.menu_votes);
		tvTimeLine = (TextView) view.findViewById(R.id.menu_time_Line);
		tvFansCheering = (TextView) view.findViewById(R.id.menu_fanscheering);
		tvLogout = (TextView) view.findViewById(R.id.menu_button_logout);
		tvInfo = (TextView) view.findViewById(R.id.menu_info);

		// Every row except the user info block gets this fragment as its listener, and onClick
		// then dispatches by view id.
		layoutPlayer.setOnClickListener(this);
		layoutStar.setOnClickListener(this);
		layoutClub.setOnClickListener(this);
		layoutMatches.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
		layoutElenco.setOnClickListener(this);
		layoutMoreApp.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutNews.setOnClickListener(this);
		layoutHome.setOnClickListener(this);
		layoutPhoto.setOnClickListener(this);
		layoutVideo.setOnClickListener(this);
		layoutStore.setOnClickListener(this);
		layoutVotes.setOnClickListener(this);
		layoutTimeLine.setOnClickListener(this);
		layoutFansCheering.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);

		return view;
	}

	/**
	 * mContent is replaced only when a saved bundle contains KEY_CONTENT, so a first creation
	 * keeps the default.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	private void confirmLogOutAll() {
		// This listener runs only when the user confirms the logout dialog.
		WFCustomDialog.WFDialogListener confirmLogoutAllListener = new WFCustomDialog.WFDialogListener() {

			@Override
			public void onButtonClick() {
				// Logging out first means the onResume call below finds no current user and
				// switches the menu to its logged-out look.
				logOutCertifyId();
				HomeActivity homeActivity = ((HomeActivity) getActivity());
				// Toggling here closes the menu, which was open when the logout row was tapped.
				homeActivity.toggle();
				onResume();
				// tabs that need a logged-in user fall back to the home tab
				if ((homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_ALL)
						|| (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_JUSTME)
						|| (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING)
						|| (homeActivity.mCurrentTab == HomeActivity.TYPE_VOTES)) {
					homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME, true);
				}

			}
		};
		prepConfirmLogoutDialog(confirmLogoutAllListener);
	}

	/**
	 * Only shows the dialog; the logout work happens in the listener's onButtonClick.
	 */
	private void prepConfirmLogoutDialog(WFCustomDialog.WFDialogListener confirmLogoutListener) {
		WFCustomDialog.showConfirmDialog(getActivity(),
				getString(R.string.confirm_log_out),
				getString(R.string.app_name),
				false,
				confirmLogoutListener,
				null);
	}

	private void logOutCertifyId() {
		// Any exception from logout is swallowed, so the confirm listener still closes the menu,
		// refreshes it and redirects.
		try {
			WFAccountProxy.getInstance().logout();
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		// A detached fragment has no activity, so clicks then do nothing; otherwise each row
		// forwards its HomeActivity type constant with true.
		HomeActivity activity = ((HomeActivity) getActivity());
		if (activity != null) {

			switch (v.getId()) {
			case R.id.layout_home:
				activity.onItemMenuClickListener(HomeActivity.TYPE_HOME, true);
				break;
			case R.id.layout_timeline:
				activity.onItemMenuClickListener(HomeActivity.TYPE_TIME_LINE,
						true);
				break;
			case R.id.layout_club:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CLUB, true);
				break;
			case R.id.layout_news:
				activity.onItemMenuClickListener(HomeActivity.TYPE_NEWS, true);
				break;
			case R.id.layout_elenco:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, true);
				break;
			case R.id.layout_matches:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MATCHES,
						true);
				break;
			case R.id.layout_player:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PLAYER,
						true);
				break;
			case R.id.layout_photo:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PHOTO, true);
				break;
			case R.id.layout_video:
				activity.onItemMenuClickListener(HomeActivity.TYPE_VIDEO, true);
				break;
			case R.id.layout_fanscheering:
				activity.onItemMenuClickListener(
						HomeActivity.TYPE_FANSCHEERING, true);
				break;
			case R.id.layout_store:
				activity.onItemMenuClickListener(HomeActivity.TYPE_STORE, true);
				break;
			case R.id.layout_star:
				activity.onItemMenuClickListener(HomeActivity.TYPE_STAR, true);
				break;
			case R.id.layout_info:
				activity.onItemMenuClickListener(HomeActivity.TYPE_INFO, true);
				break;
			case R.id.layout_vote:
				activity.onItemMenuClickListener(HomeActivity.TYPE_VOTES, true);
				break;
			case R.id.layout_setting:
				activity.onItemMenuClickListener(HomeActivity.TYPE_SETTING,
						true);
				break;
			case R.id.layout_search:
				activity.onItemMenuClickListener(HomeActivity.TYPE_SEARCH, true);
				break;
			case R.id.layout_more_app:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MORE_APP,
						true);
				break;
			case R.id.layout_logout:
				// With no current user the tap is ignored; onResume hides this row in that case.
				if (WFAccountProxy.getInstance().getCurrentUser() != null) {
					confirmLogOutAll();
				}

				break;

			default:
				break;
			}
		}
	}
}
