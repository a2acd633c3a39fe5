/*
 * Sends the device token to the account server on a new thread and records success under
 * IS_REGISTERED_DEVICE_TOKEN. Nothing is sent when the token is null or empty. A reply carrying an
 * "error" key, or a thrown failure, leaves the flag unset.
 */
package com.dorvovio.wisefans.sfv.model;

import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;

import org.json.JSONObject;

/** Registers the push token (WebServiceConfig.X_WF_DEVICE_TOKEN) with the club's server once. */
public class DeviceProxy {

	public void registerDeviceToken() {
		final String token = WebServiceConfig.X_WF_DEVICE_TOKEN;
		if (token == null || token.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = WFAccountProxy.call("/account/device",
							new JSONObject().put("deviceToken", token));
					if (!reply.has("error")) {
						WKSessionStores.getIntance().saveBoolean(
								PreferenceKeys.IS_REGISTERED_DEVICE_TOKEN, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
