package com.zalsarel.android.mo.util;

import android.os.AsyncTask;

/**
 * Background task with progress and result delivered on the main thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
