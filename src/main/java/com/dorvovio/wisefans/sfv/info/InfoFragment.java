/*
 * Runs the info and settings screen. onCreateView inflates the layout, logs that the screen
 * opened, and makes this fragment the click listener for the support, about and feedback rows.
 * onClick opens the walkthrough or the about screen, or builds a feedback email when a network is
 * up, and logs an event after every click. showPopupLanguage shows a single-choice language list.
 * Picking an entry saves its index, clears two stored message counts, applies the language and
 * sends the host HomeActivity back to its home item. onStart and the language handler cast the
 * host to HomeActivity, so the fragment must be hosted there.
 */
package com.dorvovio.wisefans.sfv.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.About;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.first.WalkThroughActivity;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.players.PlayerDetailActivity;
import com.dorvovio.wisefans.sfv.players.PlayersFragment;
import com.dorvovio.wisefans.sfv.util.EmailUtil;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class InfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The key under which the chosen language's index in R.array.language is stored in
     * WKSessionStores.
     */
    public static final String LOCALE = "locate";

    private RelativeLayout layoutSupport, layoutAbout;
    private RelativeLayout layoutFeedBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        Map<String, String> articleParams = new HashMap<String, String>();
        //Screen Opened
        articleParams.put("type", Constants.SCREEN_SETTING);
        // Logged each time the view is created, so coming back to this screen logs it again.
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        layoutSupport = (RelativeLayout) view.findViewById(R.id.layout_support);
        layoutAbout = (RelativeLayout) view.findViewById(R.id.layout_about);
        layoutFeedBack = (RelativeLayout) view.findViewById(R.id.layout_feedback);
        layoutSupport.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutFeedBack.setOnClickListener(this);
        return view;
    }

    /**
     * Updates the host's header bar for the info section with the menu title.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity)getActivity()).updateHeaderBar(HomeActivity.TYPE_INFO, getString(R.string.menu_info), -1);
    }

    /**
     * Opens the language picker with the saved choice preselected. The position the user picks is
     * the value later saved under LOCALE.
     */
    public final void showPopupLanguage() {
        Map<String, String> articleParams = new HashMap<String, String>();
        //Screen Opened
        articleParams.put("type", Constants.SCREEN_SETTING_LANGUAGE);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        // -1 means nothing is saved yet. For example, on first use no index is stored, so the
        // default index from Utils preselects the list.
        int postion = WKSessionStores.getIntance().getInt(LOCALE, -1);
        if (postion == -1) {
            postion = Utils.getLanguageDefault();
        }
        final CharSequence[] items = getResources().getStringArray(
                R.array.language);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(getString(R.string.st_select_language));
        // postion marks the preselected row. The item index passed to onClick is the row's
        // position in the language array.
        builder.setSingleChoiceItems(items, postion,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // clear social when change language
                        WKSessionStores.getIntance().delete(PlayersFragment.MESSAGE_COUNT);
                        WKSessionStores.getIntance().delete(PlayerDetailActivity.DETAIL_MESSAGE_COUNT);

                        // The index is saved before the language changes, so the next time the
                        // picker opens it preselects this choice.
                        WKSessionStores.getIntance().saveInt(LOCALE,
                                item);
                        // set the locale

                        String lang = Utils.getLanguage(item);
                        // The language code for the picked row is applied through Utils, then the
                        // host is told to show its home item.
                        Utils.changeLang(lang, getActivity(), true);
                        ((HomeActivity)getActivity()).onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
                    }
                });
        // A cancel label sits on the positive button. It only closes the dialog and leaves the
        // saved language as it was.
        builder.setPositiveButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // for email
    private String getAppVersionName() {
        // Stays "" when the package lookup throws, so the email then carries an empty version.
        String res = "";
        try {
            // Needs the fragment attached, since getActivity() supplies both the package manager
            // and the package name.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    0);
            res = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Only the support and about cases put a "type" here, so feedback clicks and other ids log
        // the event with an empty map.
        Map<String, String> articleParams = new HashMap<String, String>();
        String appName, appVersion, device, osVersion;
        String content;
        switch (v.getId()) {
            case R.id.layout_support:
                articleParams.put("type", Constants.SCREEN_SETTING_WALKTHROUGH);
                i = new Intent(getActivity(), WalkThroughActivity.class);
                // Marks that the walkthrough was opened from this screen.
                i.putExtra("from", "setting");
                startActivity(i);
                break;
            case R.id.layout_about:
                articleParams.put("type", Constants.SCREEN_SETTING_ABOUT);
                i = new Intent(getActivity(), About.class);
                startActivity(i);
                break;
            case R.id.layout_feedback:
                // Without a connection no email is composed; an alert with the no-network message
                // is shown instead.
                if (NetworkUtil.isConnected(getActivity())) {
                    appName = getString(R.string.app_name);
                    appVersion = getAppVersionName();
                    device = Build.MODEL;
                    osVersion = "" + Build.VERSION.RELEASE;
                    // The email body template gets four values in this order: app name, version
                    // name, device model and OS release.
                    content = getString(R.string.email_content, appName, appVersion, device, osVersion);
                    EmailUtil.sendEmailInHTML(getActivity(), new String[]{"support@company.example"}, getString(R.string.nati_feedback), content);
                } else {
                    WFCustomDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.msg_no_network), null, false);
                }
                break;
            default:
                break;
        }
        // Runs after every branch, including default, so each click logs one event.
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
    }
}
