// Stand-in for the Facebook SDK 3.x Session (sign-in): a session opens at once, for the
// permissions asked, as the local signed-in user of the backend replacement (a fixed token).
// Each state change goes, on the UI thread, to the callbacks of its open requests and, for the
// active session, to the UiLifecycleHelpers of resumed screens.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static final Set<StatusCallback> sHelperCallbacks = new LinkedHashSet<StatusCallback>();
	private static Session sActiveSession;
	private final Set<StatusCallback> mCallbacks = new LinkedHashSet<StatusCallback>();
	private final Set<String> mPermissions = new LinkedHashSet<String>();
	private SessionState mState = SessionState.CREATED;
	private Date mExpirationDate;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/**
	 * Opening a session that is already open just enters OPENED again here, where the SDK throws
	 * UnsupportedOperationException.
	 */
	private void open(OpenRequest request) {
		if (request.callback != null)
			mCallbacks.add(request.callback);
		mPermissions.addAll(request.permissions);
		mExpirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
		change(SessionState.OPENED);
	}

	/**
	 * No check that the session is open here, where the SDK throws UnsupportedOperationException
	 * for a session that is not open.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED);
	}

	private void change(final SessionState state) {
		mState = state;
		final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>(mCallbacks);
		if (this == sActiveSession)
			callbacks.addAll(sHelperCallbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : callbacks)
					callback.call(Session.this, state, null);
			}
		});
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	/** A stand-in session is never closed. */
	public boolean isClosed() {
		return false;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public String getAccessToken() {
		return isOpened() ? "local-access-token" : null;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Session build() {
			return new Session(mContext);
		}
	}

	/** The activity or fragment would host a login screen; the stand-in needs none. */
	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
