/*
 * Wraps a platform android.os.AsyncTask so that subclasses implement doInBackground and the
 * optional hooks, while callers pick the executor. The inner task forwards each platform callback
 * to the matching method here. onPreExecute and onPostExecute therefore run on the UI thread, and
 * doInBackground runs on a worker thread.
 */
package com.dorvovio.wisefans.sfv.media.wkbitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** A task of the platform's AsyncTask kind that can also run on DUAL_THREAD_EXECUTOR, two at a time. */
public abstract class AsyncTask<Params, Progress, Result> {
	/**
	 * A fixed pool of two threads shared by every caller; tasks beyond the two running at once
	 * wait in its queue.
	 */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
	/**
	 * Each instance wraps exactly one platform task, and the platform lets a task run only once.
	 */
	private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			AsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}
	};

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		task.execute(params);
		return this;
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		task.executeOnExecutor(executor, params);
		return this;
	}
}
