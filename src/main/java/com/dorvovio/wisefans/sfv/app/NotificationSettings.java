/*
 * Binds four check boxes to boolean settings that GCMIntentService reads when a push arrives.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

/** Push settings, each a switch kept in settings under its PreferenceKeys name (default on). */
public class NotificationSettings extends Activity {
	/**
	 * BOXES and KEYS are parallel: the box at index i stores under the key at index i, so both
	 * arrays must keep the same order and length.
	 */
	private static final int[] BOXES = { R.id.push_alert, R.id.push_matches, R.id.push_sound,
			R.id.push_vibrate };
	private static final String[] KEYS = { PreferenceKeys.CHECKBOX_PREFERENCE_ALERT,
			PreferenceKeys.CHECKBOX_PREFERENCE_NOTIFY_MATCHES,
			PreferenceKeys.CHECKBOX_PREFERENCE_INAPP_SOUND,
			PreferenceKeys.CHECKBOX_PREFERENCE_INAPP_VIBRATE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings);
		for (int i = 0; i < BOXES.length; i++) {
			final String key = KEYS[i];
			CheckBox box = (CheckBox) findViewById(BOXES[i]);
			// The default of true matches the one GCMIntentService uses, so an unset switch shows
			// as on.
			box.setChecked(WKSessionStores.getIntance().getBoolean(key, true));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// Each change is written at once through commit; there is no save button.
					WKSessionStores.getIntance().saveBoolean(key, checked);
				}
			});
		}
	}
}
