package com.cyvatro.task;

import android.os.AsyncTask;

/**
 * Loads in the background and delivers the result on the main thread (AsyncTask's contract).
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
