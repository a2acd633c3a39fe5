// Stand-in for the Facebook SDK 3.x Request: a Graph request goes over HTTP to the backend
// replacement at WebServiceConfig.SERVER_URL + "/graph/" + graphPath, its parameters and the
// session's access_token in the query (GET) or a form body (POST, DELETE; multipart when a
// parameter is bytes, e.g. a picture). executeAsync runs it off the UI thread and hands the JSON
// answer, or the error, to the callback on the UI thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : new GraphUser(user), response);
			}
		});
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Returns nothing here, where the SDK's executeAsync returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCallback != null)
							mCallback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response execute() {
		try {
			if (mSession != null && mSession.getAccessToken() != null)
				mParameters.putString("access_token", mSession.getAccessToken());
			boolean multipart = false;
			StringBuilder query = new StringBuilder();
			for (String key : mParameters.keySet()) {
				Object value = mParameters.get(key);
				multipart |= value instanceof byte[];
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			String url = WebServiceConfig.SERVER_URL + "/graph/" + mGraphPath;
			if (mHttpMethod == HttpMethod.GET && query.length() > 0)
				url += "?" + query;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(mHttpMethod.name());
			if (mHttpMethod != HttpMethod.GET) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
						: "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(multipart ? multipartBody() : query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			connection.disconnect();
			JSONObject json = new JSONObject(body.size() == 0 ? "{}" : body.toString("UTF-8"));
			if (status >= 400 || json.has("error")) {
				JSONObject error = json.optJSONObject("error");
				return new Response(null, new FacebookRequestError(status, error == null ? body.toString("UTF-8")
						: error.optString("message")));
			}
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, e.toString()));
		}
	}

	private byte[] multipartBody() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String key : mParameters.keySet()) {
			Object value = mParameters.get(key);
			boolean bytes = value instanceof byte[];
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
					+ (bytes ? "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream" : "")
					+ "\r\n\r\n").getBytes("UTF-8"));
			body.write(bytes ? (byte[]) value : String.valueOf(value).getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}
}
