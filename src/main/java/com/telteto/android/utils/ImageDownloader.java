package com.telteto.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Downloads the intro (splash) image off the main thread; Utils.downloadSpashImage saves the file
 * and records its URL and path for the next start.
 */
public class ImageDownloader extends AsyncTask<String, Void, Void> {

    public Context context;

    public ImageDownloader(Activity activity) {
        // The application context outlives the intro screen, which may finish before the download.
        this.context = activity.getApplicationContext();
    }

    @Override
    public Void doInBackground(String... urls) {
        // Only the first URL is used; extra ones are ignored.
        if (urls == null || urls.length == 0) {
            return null;
        }
        // Runs on the AsyncTask background thread, keeping the network and file work off the main
        // thread.
        Utils.downloadSpashImage(context, urls[0]);
        return null;
    }
}
