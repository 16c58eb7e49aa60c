package com.fenrivik.belgiumnews.util;

/**
 * The app's name for a background task; the platform's AsyncTask does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
