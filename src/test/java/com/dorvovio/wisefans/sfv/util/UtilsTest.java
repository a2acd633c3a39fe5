/*
 * Checks how Utils picks the language: the device locale until an index is saved under "locate",
 * then the saved one. It also checks that changeLang switches the app's configuration, that
 * changLang reports a change once, and that vote times are read as UTC.
 */
package com.dorvovio.wisefans.sfv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void languageFollowsDeviceUntilOneIsChosen() {
		// A French device gives "fr" for requests; a Portuguese one falls back to "en".
		Locale.setDefault(Locale.FRENCH);
		assertEquals("fr", Utils.getLanguageforRequest());
		Locale.setDefault(new Locale("pt"));
		assertEquals("en", Utils.getLanguage());
		// Saving index 1 under "locate" overrides the device, and index 1 gives "de".
		WKSessionStores.getIntance().saveInt("locate", 1);
		assertEquals("de", Utils.getLanguage());
		// the saved row of the settings' list names the language in use
		assertEquals("Deutsch", ctx.getResources().getStringArray(R.array.language)[Utils.getLanguageDefault()]);
	}

	@Test
	public void changeLangSwitchesTheAppAndChangLangReportsIt() {
		// Called once first, so the true asserted below can only come from this switch.
		Utils.changLang("club_lang");
		WKSessionStores.getIntance().saveInt("locate", 3);
		Utils.changeLang(Utils.getLanguage(3), ctx, true);
		assertEquals("it", ctx.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// The change is reported once: true on the first call after it, false on the next.
		assertTrue(Utils.changLang("club_lang"));
		assertFalse(Utils.changLang("club_lang"));
	}

	@Test
	public void voteTimesAreUtcAndUnreadableOnesAreTheEpoch() {
		assertEquals(1402855200000L, Utils.convertVoteTimeToDate("2014-06-15 18:00:00").getTime());
		// Unreadable text gives the epoch, not null.
		assertEquals(0L, Utils.convertVoteTimeToDate("soon").getTime());
	}
}
