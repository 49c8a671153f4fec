package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

import android.content.Context;
import android.content.pm.PackageManager;

/** The moment the playback gate counts its days from: when this app was first installed. */
public class TimeParser {

    /** The first install time in milliseconds; 0 (long ago) when the package manager cannot tell. */
    public static long getTime(Context context) {
        try {
            // firstInstallTime does not change when the app is updated, so the day count does not
            // restart on an update.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
