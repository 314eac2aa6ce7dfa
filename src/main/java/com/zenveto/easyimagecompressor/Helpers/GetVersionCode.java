package com.zenveto.easyimagecompressor.Helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.jsoup.Jsoup;

/**
 * The update check. It reads the version published on the app's store listing page in the
 * background and offers the update when that version is newer than the installed one. The
 * listing address is the system property store.url, default the store's details URL, followed
 * by the package name.
 */
public class GetVersionCode extends AsyncTask<Void, Void, String> {
    Activity activity;
    String currentVersion;
    String url;

    public GetVersionCode(Activity activity, String currentVersion) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        url = System.getProperty("store.url", "https://play.google.com/store/apps/details?id=") + activity.getPackageName();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return Jsoup.connect(url).get().select("[itemprop=softwareVersion]").first().ownText();
        } catch (Exception e) {
            // An unreachable page, or one without a version, offers no update.
            Log.w("GetVersionCode", "No version read from " + url + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        if (onlineVersion == null || !isNewer(onlineVersion, currentVersion)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + onlineVersion + " is available on the store.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Compares dotted numbers part by part, a missing part counting as 0. A version that is not
    // made of numbers is never newer.
    static boolean isNewer(String onlineVersion, String currentVersion) {
        String[] online = onlineVersion.trim().split("\\.");
        String[] current = currentVersion.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(online.length, current.length); i++) {
                int a = i < online.length ? Integer.parseInt(online[i]) : 0;
                int b = i < current.length ? Integer.parseInt(current[i]) : 0;
                if (a != b) {
                    return a > b;
                }
            }
        } catch (NumberFormatException e) {
            Log.w("GetVersionCode", "Not a version: " + onlineVersion);
        }
        return false;
    }
}
