/*
 * Settings screen: its rows open other screens (About, Help, walkthrough, accounts, notifications)
 * or show dialogs for sharing the app and picking a language, and every row click logs an
 * analytics event tagged with a screen type. A FacebookShare is created in onCreateView, and its
 * UI helper is forwarded the resume, pause, save-state, destroy and activity-result callbacks, so
 * those callbacks depend on onCreateView having run first. Sharing checks the network, maps the
 * chosen dialog row to a channel and posts through FacebookShare for Facebook or a
 * ShareFactory-made IShare for the others. Picking a language stores its index, clears two stored
 * message counts, applies the language and returns to the home screen.
 */
package com.dorvovio.wisefans.sfv.view.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.sharing.IShare;
import com.dorvovio.sharing.ShareFactory;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.About;
import com.dorvovio.wisefans.sfv.app.Help;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.MyAccountsSettingActivity;
import com.dorvovio.wisefans.sfv.app.NotificationSettings;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.first.WalkThroughActivity;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.players.PlayerDetailActivity;
import com.dorvovio.wisefans.sfv.players.PlayersFragment;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Session-store key holding the index of the chosen language in R.array.language; public so
   * other classes can read it.
   */
  public static final String LOCALE = "locate";
  /**
   * Channel codes used by onTellFriendClickListener; showPopupTellFriend maps dialog rows 0, 1 and
   * 2 to them.
   */
  private static final int TYPE_FACEBOOK = 0;
  private static final int TYPE_TWITTER = 1;
  private static final int TYPE_EMAIL = 2;

  private RelativeLayout layoutHelp;
  private RelativeLayout layoutAbout;
  private RelativeLayout layoutMyAccount;
  private RelativeLayout layoutTour;
  private RelativeLayout layoutNotification;
  private RelativeLayout layoutLanguage;
  private RelativeLayout layoutTellFriend;
  private TextView mTxtNetworkStatus;

  private FacebookShare mFBShare = null;
  /**
   * Reset on each share; all three channels currently get the same string resource.
   */
  private String POST_MESSAGE = "";
  private final String POST_LINK = "";
  /**
   * Kept between shares; a type outside the switch leaves the previous value in place.
   */
  private ShareFactory.ShareType shareType = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Relies on mFBShare having been created in onCreateView, which runs before onResume.
    mFBShare.getUiHelper().onResume();
    // Rechecked on every resume, so coming back to this screen shows the current connection state.
    int resId = NetworkUtil.isConnected(getActivity()) ? R.string.connected : R.string.disconnected;
    mTxtNetworkStatus.setText(resId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    // Log event
    Map<String, String> articleParams = new HashMap<String, String>();
    articleParams.put("type", Constants.SCREEN_SETTING);
    logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
    mTxtNetworkStatus = (TextView) view.findViewById(R.id.txt_network_status);
    layoutHelp = (RelativeLayout) view.findViewById(R.id.layout_help);
    layoutAbout = (RelativeLayout) view.findViewById(R.id.layout_about);
    layoutTellFriend = (RelativeLayout) view.findViewById(R.id.layout_tell_friend);
    layoutMyAccount = (RelativeLayout) view.findViewById(R.id.layout_my_account);
    layoutNotification = (RelativeLayout) view.findViewById(R.id.layout_notification);
    layoutLanguage = (RelativeLayout) view.findViewById(R.id.layout_language);
    layoutTour = (RelativeLayout) view.findViewById(R.id.layout_tour);

    // Register
    layoutHelp.setOnClickListener(this);
    layoutAbout.setOnClickListener(this);
    layoutNotification.setOnClickListener(this);
    layoutMyAccount.setOnClickListener(this);
    layoutTellFriend.setOnClickListener(this);
    layoutLanguage.setOnClickListener(this);
    layoutTour.setOnClickListener(this);

    // A new FacebookShare is made per created view, and its helper gets the saved state so it can
    // restore itself.
    mFBShare = new FacebookShare(this);
    mFBShare.getUiHelper().onCreate(savedInstanceState);
    return view;
  }

  private void onTellFriendClickListener(int type) {
    // Offline, only an alert is shown and nothing is posted.
    if (!NetworkUtil.isConnected(getActivity())) {
      WFCustomDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.msg_no_network), null, false);
    } else {
      switch (type) {
      case TYPE_FACEBOOK:
        POST_MESSAGE = getString(R.string.fb_register_description);
        shareType = ShareFactory.ShareType.Facebook;
        break;

      case TYPE_TWITTER:
        POST_MESSAGE = getString(R.string.fb_register_description);
        shareType = ShareFactory.ShareType.Twitter;
        break;

      case TYPE_EMAIL:
        POST_MESSAGE = getString(R.string.fb_register_description);
        shareType = ShareFactory.ShareType.Email;
        break;

      default:
        break;
      }

      // Facebook goes through the fragment-held mFBShare, whose helper follows this fragment's
      // lifecycle; the other channels get a fresh IShare each time.
      if (shareType == ShareFactory.ShareType.Facebook) {
        mFBShare.post(POST_LINK, POST_MESSAGE);
      } else {
        IShare share = ShareFactory.createShare(getActivity(), shareType);
        share.post(POST_LINK, POST_MESSAGE);
      }
    }

  }

  public final void showPopupTellFriend() {
    // The row order of this array must match the cases below: 0 for Facebook, 1 for Twitter, 2 for
    // Email; any extra row just dismisses the dialog.
    final CharSequence[] items = getResources().getStringArray(R.array.entries_sharing_preference);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.share_via)).setItems(items, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
          onTellFriendClickListener(TYPE_FACEBOOK);
          break;
        case 1:
          onTellFriendClickListener(TYPE_TWITTER);
          break;
        case 2:
          onTellFriendClickListener(TYPE_EMAIL);
          break;
        default:
          break;
        }
        dialog.dismiss();
      }
    });
    // Cancel is placed on the positive button slot and only dismisses.
    builder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
      }
    });
    builder.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passed to the Facebook helper first so results from its login or share flow reach it.
    mFBShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPause() {
    mFBShare.getUiHelper().onPause();
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    mFBShare.getUiHelper().onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    mFBShare.getUiHelper().onDestroy();
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_SETTING, getString(R.string.menu_setting), -1);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // On a configuration change such as rotation, an open Facebook share dialog is resized to fit.
    FacebookShare.ShareAppViaFBDialog sharePhotoDialog = mFBShare.getSharePhotoDialog();
    if (sharePhotoDialog != null && sharePhotoDialog.isShowing()) {
      sharePhotoDialog.setSizeDialog();
    }
    super.onConfigurationChanged(newConfig);
  }

  @SuppressWarnings("deprecation")
  public final void showPopupLanguage() {
    // log event
    Map<String, String> articleParams = new HashMap<String, String>();
    articleParams.put("type", Constants.SCREEN_SETTING_LANGUAGE);
    logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);

    // -1 means no language has been saved yet, in which case the default index from Utils is
    // preselected.
    int postion = WKSessionStores.getIntance().getInt(LOCALE, -1);
    if (postion == -1) {
      postion = Utils.getLanguageDefault();
    }
    final CharSequence[] items = getResources().getStringArray(R.array.language);
    AlertDialog.Builder languageBuilder = new AlertDialog.Builder(getActivity());
    languageBuilder.setTitle(getString(R.string.st_select_language));
    // The checked item is the saved or default index; the clicked index is what gets saved and
    // turned into a language code by Utils.getLanguage, so both must use the same order as
    // R.array.language.
    languageBuilder.setSingleChoiceItems(items, postion, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        // Before the language switch, both stored message counts are deleted and the new index is
        // saved.
        WKSessionStores.getIntance().delete(PlayersFragment.MESSAGE_COUNT);
        WKSessionStores.getIntance().delete(PlayerDetailActivity.DETAIL_MESSAGE_COUNT);
        WKSessionStores.getIntance().saveInt(LOCALE, item);
        String lang = Utils.getLanguage(item);
        Utils.changeLang(lang, getActivity(), true);
        ((HomeActivity) getActivity()).onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
      }
    });

    languageBuilder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = languageBuilder.create();
    alertDialog.show();
  }

  @Override
  public void onClick(View view) {
    // Every branch falls through to the event log at the end; the tell-friend branch puts no type,
    // so that click is logged with an empty parameter map.
    Intent i = null;
    Map<String, String> articleParams = new HashMap<String, String>();
    switch (view.getId()) {
    case R.id.layout_about:
      articleParams.put("type", Constants.SCREEN_SETTING_ABOUT);
      i = new Intent(getActivity(), About.class);
      startActivity(i);
      break;
    case R.id.layout_help:
      articleParams.put("type", Constants.SCREEN_SETTING_HELP);
      i = new Intent(getActivity(), Help.class);
      startActivity(i);
      break;
    case R.id.layout_tour:
      articleParams.put("type", Constants.SCREEN_SETTING_WALKTHROUGH);
      i = new Intent(getActivity(), WalkThroughActivity.class);
      i.putExtra("from", "setting");
      startActivity(i);
      break;
    case R.id.layout_tell_friend:
      showPopupTellFriend();
      break;
    case R.id.layout_my_account:
      articleParams.put("type", Constants.SCREEN_SETTING_MYACCOUNTS);
      i = new Intent(getActivity(), MyAccountsSettingActivity.class);
      startActivity(i);
      break;
    case R.id.layout_notification:
      articleParams.put("type", Constants.SCREEN_SETTING_NOTIFICATION);
      i = new Intent(getActivity(), NotificationSettings.class);
      startActivity(i);
      break;
    case R.id.layout_language:
      articleParams.put("type", Constants.SCREEN_SETTING_LANGUAGE);
      // The language row logs this type here and again inside showPopupLanguage, so one tap
      // records two events.
      showPopupLanguage();
      break;

    default:
      break;
    }
    logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
  }

}
