/*
 * Exercises HomeActivity's votes, settings, more-apps and info screens, with the server provided
 * by the onServer rule. The votes test casts a vote through the candidate picker, finds it in the
 * results, and after log-out, a cleared local table and a new log-in gets it back from the server
 * before removing it. Another test checks that adapter rows reused for a different item drop the
 * old avatar and rank. The rest check the language change, telling a friend by mail and by a wall
 * post, the more-apps list and the screens opened by the settings and info rows. The helpers
 * unwrap choosers, click and idle, and wait for the three vote slots.
 */
package com.dorvovio.wisefans.sfv.votes;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.server.ClubServer;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.About;
import com.dorvovio.wisefans.sfv.app.Help;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.MyAccountsSettingActivity;
import com.dorvovio.wisefans.sfv.app.NotificationSettings;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.first.WalkThroughActivity;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.model.vo.MoreAppVO;
import com.dorvovio.wisefans.sfv.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;
import com.dorvovio.wisefans.sfv.votes.widget.AdapterListVotedCandidate;
import com.dorvovio.wisefans.sfv.votes.widget.AdapterResultsVotesCandidate;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

/** The votes, settings, more apps and info screens of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class VotesSettingsScreenTest {
	@Rule
	public final TestRule onServer = onServer();

	private static Intent chooser(Activity a) {
		Intent in = shadowOf(a).getNextStartedActivity();
		// The next started activity must be a chooser; the intent it wraps is returned.
		assertEquals(Intent.ACTION_CHOOSER, in.getAction());
		return in.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle() after the click lets the click's posted work run before the test checks.
		idle();
	}

	private static VotedCandidate slot(ListView slots, int i) {
		return (VotedCandidate) slots.getAdapter().getItem(i);
	}

	/** The vote slots that a's votes screen shows, once loaded. */
	private static ListView slots(HomeActivity a) throws InterruptedException {
		ListView slots = (ListView) a.findViewById(R.id.lv_votes_player);
		// Waits until the adapter holds exactly three vote slots.
		for (int i = 0; slots.getAdapter() == null || slots.getAdapter().getCount() != 3; i++) step(i);
		return slots;
	}

	@Test
	public void aVoteShowsInItsSlotAndTheResultsAndOutlastsTheSessionUntilRemoved() throws Exception {
		String fan = logIn();
		HomeActivity a = home(HomeActivity.TYPE_VOTES);
		ListView slots = slots(a);
		// getView builds a fresh view for slot 0, and its vote button starts the picker.
		slots.getAdapter().getView(0, null, slots).findViewById(R.id.btn_vote_now).performClick();
		Intent pick = started(Candidates4VoteEventActivity.class);
		Activity picker = Robolectric.buildActivity(Candidates4VoteEventActivity.class, pick).setup().get();
		ListView candidates = (ListView) picker.findViewById(R.id.listview_candidates);
		for (int i = 0; candidates.getAdapter() == null || candidates.getAdapter().getCount() < 6; i++) step(i);
		Candidate c = (Candidate) candidates.getAdapter().getItem(5);
		candidates.performItemClick(null, 5, 5);
		// The picker's result code and data are handed back to HomeActivity as the result of the
		// pick intent.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Confirms the vote in the dialog that the result opens; slot 0 then shows the picked
		// candidate.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; !slot(slots, 0).isVoted(); i++) step(i);
		assertEquals(c.candidateName, slot(slots, 0).getName());

		click(a, R.id.btn_vote_result);
		Activity results = Robolectric.buildActivity(VotesResultsActivity.class, started(VotesResultsActivity.class)).setup().get();
		ListView top = (ListView) results.findViewById(R.id.lv_votes_result);
		for (int i = 0; top.getAdapter() == null; i++) step(i);
		boolean listed = false;
		for (int i = 0; i < top.getAdapter().getCount(); i++) {
			// Result ids are strings, so the int candidateId is compared as text.
			listed |= ("" + c.candidateId).equals(((VotedCandidate) top.getAdapter().getItem(i)).getCandidateId());
		}
		assertTrue(listed);

		// the vote is the fan's: after log-out and log-in, without the local copy, the server gives it back
		WFAccountProxy.getInstance().logout();
		DBHelper.getInstance().getVotedCandidateTable().clearDatabase();
		logIn(fan);
		slots = slots(home(HomeActivity.TYPE_VOTES));
		for (int i = 0; !slot(slots, 0).isVoted(); i++) step(i);
		assertEquals(c.candidateName, slot(slots, 0).getName());
		// Tapping the voted slot and confirming removes the vote; the loop waits until the slot is
		// empty.
		slots.getAdapter().getView(0, null, slots).findViewById(R.id.layout_voted_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; slot(slots, 0).isVoted(); i++) step(i);
	}

	/** Row 0, a candidate with an avatar, once the avatar shows, bound again to row 1. */
	private static View rebound(BaseAdapter rows, ListView parent) throws InterruptedException {
		// Row 0 has an avatar URL; the avatar must show before the same view is bound to row 1,
		// which has none.
		View row = rows.getView(0, null, parent);
		ImageView avatar = (ImageView) row.findViewById(R.id.imv_voted_avatar);
		for (int i = 0; avatar.getDrawable() == null; i++) step(i);
		return rows.getView(1, row, parent);
	}

	@Test
	public void aReboundRowShowsNeitherTheAvatarNorTheRankItHadBefore() throws Exception {
		logIn();
		ListView slots = slots(home(HomeActivity.TYPE_VOTES));
		ArrayList<VotedCandidate> rows = new ArrayList<VotedCandidate>();
		// Four rows: row 0 voted with an avatar, row 1 voted without one, rows 2 and 3 not voted.
		for (int i = 0; i < 4; i++) rows.add(new VotedCandidate());
		rows.get(0).setVoted(true);
		rows.get(0).setImageUrl(ClubServer.url + "/img/player/101");
		rows.get(1).setVoted(true);
		AdapterListVotedCandidate slotRows = (AdapterListVotedCandidate) slots.getAdapter();
		slotRows.setData(rows);
		// Both the slot adapter and the results adapter must clear the avatar when a view is bound
		// to a row without one.
		assertNull(((ImageView) rebound(slotRows, slots).findViewById(R.id.imv_voted_avatar)).getDrawable());
		AdapterResultsVotesCandidate results = new AdapterResultsVotesCandidate(slots.getContext(), rows);
		assertNull(((ImageView) rebound(results, slots).findViewById(R.id.imv_voted_avatar)).getDrawable());
		View third = slotRows.getView(2, null, slots);
		// A view built for row 2 and reused for row 3 must have no rank background.
		assertNull(slotRows.getView(3, third, slots).findViewById(R.id.tv_vote_order).getBackground());
	}

	@Test
	public void aNewLanguageIsKeptAndHomeShowsIn() {
		HomeActivity a = home(HomeActivity.TYPE_SETTING);
		click(a, R.id.layout_language);
		// Item 2 of the language dialog is French; it is saved as index 2 under "locate" and
		// applied to the default locale and to the resources.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(2, WKSessionStores.getIntance().getInt("locate", -1));
		assertEquals("fr", Locale.getDefault().getLanguage());
		assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
		// After the change the main container shows the grid menu.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LivelyGridMenuFragment);
	}

	@Test
	public void aFriendIsToldByMailAndOnTheFacebookWall() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_SETTING);
		String msg = a.getString(R.string.fb_register_description);
		click(a, R.id.layout_tell_friend);
		// Item 2 of the tell-a-friend dialog shares the message by mail through a chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(msg, chooser(a).getStringExtra(Intent.EXTRA_TEXT));

		click(a, R.id.layout_tell_friend);
		// Item 0 opens a post dialog; its post button sends the message, and the loop waits for
		// the success toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Dialog post = ShadowDialog.getLatestDialog();
		post.findViewById(R.id.btnPost).performClick();
		for (int i = 0; !a.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()); i++) step(i);
		// Reads the newest wall post from the server; its message must start with the shared text,
		// and its name and description must match.
		Scanner s = new Scanner(new URL(ClubServer.url + "/graph/me/feed?limit=1&access_token=t").openStream(), "UTF-8");
		JSONObject wall = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("data").getJSONObject(0);
		s.close();
		assertTrue(wall.getString("message").startsWith(msg));
		assertEquals(a.getString(R.string.fb_register_app_name), wall.getString("name"));
		assertEquals(msg, wall.getString("description"));
	}

	@Test
	public void moreAppsAreListedAndOpenTheirStorePage() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_MORE_APP);
		ListView apps = (ListView) a.findViewById(R.id.listView);
		// the bundled list first, then the server's, whose icons it serves
		for (int i = 0; apps.getAdapter() == null || !String.valueOf(((MoreAppVO) apps.getAdapter()
				.getItem(0)).getApp_icon()).startsWith(ClubServer.url); i++) step(i);
		assertEquals(4, apps.getAdapter().getCount());
		MoreAppVO app = (MoreAppVO) apps.getAdapter().getItem(0);
		assertEquals("Club Quiz", app.getApp_name());
		apps.performItemClick(null, 0, 0);
		// Tapping an app opens a VIEW intent on its android_url.
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getAndroid_url(), store.getDataString());

		// a row shown again for another app drops the icon of the first while the other's loads
		View row = apps.getAdapter().getView(0, null, apps);
		ImageView logo = (ImageView) row.findViewById(R.id.app_logo);
		// the loader gives loads of one icon one id, so the list's own load may cancel this row's; once cached, the row takes it at once
		for (int i = 0; MemoryCacheUtil.findCachedBitmapsForImageUri(app.getApp_icon(), ImageLoader.getInstance().getMemoryCache()).isEmpty(); i++) step(i);
		// Bound again to the same app, the row takes the icon from the cache at once.
		apps.getAdapter().getView(0, row, apps);
		assertNotNull(logo.getDrawable());
		ImageLoader.getInstance().clearMemoryCache();
		apps.getAdapter().getView(1, row, apps);
		// With the cache cleared, binding the row to app 1 must drop app 0's icon while the new
		// one loads.
		assertNull(logo.getDrawable());
	}

	@Test
	public void settingsAndInfoRowsOpenTheirScreens() {
		HomeActivity a = home(HomeActivity.TYPE_SETTING);
		assertEquals(a.getString(R.string.connected), ((TextView) a.findViewById(R.id.txt_network_status)).getText().toString());
		int[] rows = { R.id.layout_about, R.id.layout_help, R.id.layout_tour, R.id.layout_my_account, R.id.layout_notification };
		// rows and screens are parallel: tapping rows[i] must start screens[i].
		Class<?>[] screens = { About.class, Help.class, WalkThroughActivity.class, MyAccountsSettingActivity.class, NotificationSettings.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			Intent in = started(screens[i]);
			// Only About and Help are built, to check that their back button finishes them.
			if (i < 2) {
				Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), in).setup().get();
				page.findViewById(R.id.btn_back).performClick();
				assertTrue(page.isFinishing());
			}
		}

		open(a, HomeActivity.TYPE_INFO);
		click(a, R.id.layout_support);
		// In the info tab, the support row opens the walkthrough with "from" set to "setting".
		assertEquals("setting", started(WalkThroughActivity.class).getStringExtra("from"));
		click(a, R.id.layout_about);
		started(About.class);
		click(a, R.id.layout_feedback);
		// Feedback opens a mail chooser with the support address and the feedback subject.
		Intent mail = chooser(a);
		assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(a.getString(R.string.nati_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
