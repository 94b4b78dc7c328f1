package com.amazon.tv.csapp.rest;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.tv.csapp.model.BaseModel;

/**
 * Rest AsyncTask that will read data from {@link com.amazon.tv.csapp.provider.HelpContentProvider}
 * URI's via the {@link com.amazon.tv.csapp.rest.RestMethod} Abstraction.
 */
public class RestAsyncTask extends AsyncTask<String, Void, BaseModel> {

    public interface OnAsyncTaskCompleted {
        public void onAsyncTaskCompleted(final Uri uri, final BaseModel result);
    }

    private final OnAsyncTaskCompleted listener;
    private final Uri uri;

    /**
     * listener may be null, as newInstance(contentUri) passes; the result is then dropped.
     */
    protected RestAsyncTask(final Uri uri, final OnAsyncTaskCompleted listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public static RestAsyncTask newInstance(final Uri contentUri) {
        return new RestAsyncTask(contentUri, null);
    }

    public static RestAsyncTask newInstance(final Uri contentUri, final OnAsyncTaskCompleted listener) {
        return new RestAsyncTask(contentUri, listener);
    }

    @Override
    protected BaseModel doInBackground(String... params) {
        // For the click-to-call URIs, params must hold at least two strings. For an unmatched URI,
        // or with fewer params, the factory returns null and so does the task.
        final RestMethod method = RestMethodFactory.getInstance().getRestMethod(uri, RestMethodFactory.Method.GET, null, null, params);
        return method != null ? method.execute() : null;
    }

    @Override
    protected void onPostExecute(BaseModel result) {
        // AsyncTask runs this on the main thread, so the listener can touch UI directly.
        if (listener != null) {
            listener.onAsyncTaskCompleted(uri, result);
        }
    }
}
