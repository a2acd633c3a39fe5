package com.dorvovio.wisefans.sfv.model.task;

import android.os.AsyncTask;

/** The AsyncTask of the news screens: THREAD_POOL_EXECUTOR and Status come from AsyncTask. */
public abstract class WKAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
