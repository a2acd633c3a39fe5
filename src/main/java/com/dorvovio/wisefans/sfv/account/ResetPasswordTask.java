/*
 * Runs the password-reset call off the main thread and hands the server's returnCode and errorMsg
 * to the IUpdate callback on the main thread.
 */
package com.dorvovio.wisefans.sfv.account;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.sfv.model.WFAccountProxy;

import org.json.JSONObject;

/** Asks the server to reset the password of the given e-mail; "0" means done. */
public class ResetPasswordTask extends AsyncTask<String, Void, String[]> {
	public interface IUpdate {
		void finish(String returnCode, String errorMsg);
	}

	private final IUpdate update;

	public ResetPasswordTask(IUpdate update, Context context) {
		this.update = update;
	}

	@Override
	protected String[] doInBackground(String... params) {
		try {
			JSONObject reply = WFAccountProxy.call("/account/password",
					new JSONObject().put("email", params[0]));
			return new String[] { reply.getString("returnCode"), reply.optString("errorMsg") };
		} catch (Exception e) {
			// Any failure, network or JSON, is reported as code "-1" with no message.
			return new String[] { "-1", null };
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		// This runs on the main thread, so finish may touch views.
		update.finish(result[0], result[1]);
	}
}
