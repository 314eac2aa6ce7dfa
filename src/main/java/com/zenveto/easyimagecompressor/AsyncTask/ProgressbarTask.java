/*
 * Shows a progress bar before the task runs and hides it once it finishes. The background step
 * does no work and returns "OK", so the bar stays visible only for the trip to the background
 * thread and back.
 */
package com.zenveto.easyimagecompressor.AsyncTask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressbarTask extends AsyncTask<String, Integer, String> {

    private ProgressBar progressBar;
    public ProgressbarTask(ProgressBar progressBar ) {
        this.progressBar=progressBar;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... strings) {
        return "OK";
    }

    @Override
    protected void onPostExecute(String o) {
        progressBar.setVisibility(View.GONE);
        super.onPostExecute(o);
    }
}
