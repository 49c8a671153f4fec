package com.normetra.worldtviptvbox.miscelleneious.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.view.activity.ImportStreamsActivity;
import com.normetra.worldtviptvbox.view.activity.LoginActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Re-formats a Date.toString() value ("EEE MMM dd HH:mm:ss zzz yyyy") as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(String date) {
        return reformat(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** The date part of a Date.toString() value, as the player clocks show it. */
    public static String formatDate(String date) {
        return reformat(date, "dd MMM yyyy");
    }

    private static String reformat(String date, String pattern) {
        try {
            // Both formats use Locale.US, so English day and month names parse whatever the device
            // language. The zone in the input is converted to the device's zone on output.
            Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.US).format(parsed);
        } catch (Exception e) {
            return "";
        }
    }

    /** The current time in the format saved under the "timeFormat" setting (HH:mm by default). */
    public static String getFormattedTime(Context context) {
        String format = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE).getString("timeFormat", "HH:mm");
        // An empty setting falls back to HH:mm; an invalid saved pattern throws
        // IllegalArgumentException here.
        return new SimpleDateFormat(format.isEmpty() ? "HH:mm" : format, Locale.US).format(new Date());
    }

    /** Collapses doubled slashes after the scheme, so that a base URL has one slash between its parts. */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.replaceAll("(?<!:)/{2,}", "/");
    }

    /** A stream id or number as an int; 0 for anything that is not a number. */
    public static int parseNumber(String value) {
        try {
            // Trimmed first, so " 12 " gives 12. null, "", "1.5" and values beyond the int range
            // give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The recordings (.ts files) in the app's recordings folder, oldest first; empty when there is none. */
    public static File[] getRecordingFiles(Context context) {
        File[] files = new File(context.getExternalFilesDir(null), "recordings").listFiles();
        // listFiles returns null when the folder is missing or is not a directory.
        if (files == null) {
            return new File[0];
        }
        // Sorted by path name (File.compareTo), not by modification time.
        Arrays.sort(files);
        return files;
    }

    /** Applies the language saved under "selected_language" (its English name) again when a screen comes back. */
    public static void applySavedLanguage(Context context) {
        String language = context.getSharedPreferences("selected_language", Context.MODE_PRIVATE).getString("selected_language", "English");
        // The first available locale whose English language name matches, ignoring case, is used.
        // With no match, the configuration is left as it is.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language)) {
                Resources resources = context.getResources();
                Configuration config = new Configuration(resources.getConfiguration());
                // Only the language is kept; country and variant are dropped.
                config.setLocale(new Locale(locale.getLanguage()));
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                return;
            }
        }
    }

    /** Hidden strings are not decoded in this build: the text is returned as it is. */
    public static String decodeText(String text) {
        return text;
    }

    /** Clears the saved login and opens the login screen. */
    public static void logoutUser(Context context) {
        // Clears the whole "loginPrefs" file, not just the credentials.
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        // NEW_TASK allows a non-activity context, and with CLEAR_TASK, Back cannot return to the
        // screens left behind.
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Clears the stored categories and streams and imports them again. */
    public static void reloadChannelsAndVod(Context context) {
        IptvDatabaseHelper store = new IptvDatabaseHelper(context);
        // Categories and streams are cleared before the import starts, so the import begins from
        // empty tables.
        store.clearLiveCategories();
        store.clearMovieCategories();
        store.deleteLiveStreams();
        store.deleteMovieStreams();
        // The "import" extra is "channels" here and "epg" in reloadTvGuide.
        context.startActivity(new Intent(context, ImportStreamsActivity.class).putExtra("import", "channels"));
    }

    /** Clears the stored TV guide and imports it again. */
    public static void reloadTvGuide(Context context) {
        new IptvDatabaseHelper(context).clearEpg();
        context.startActivity(new Intent(context, ImportStreamsActivity.class).putExtra("import", "epg"));
    }

    /** Shows which popup button has the focus: the focused background while it has it, the plain one after. */
    public static class ButtonFocusListener implements View.OnFocusChangeListener {
        private final View view;

        public ButtonFocusListener(View view, Activity activity) {
            this.view = view;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The background follows the focus on every change, so only one button looks focused
            // at a time.
            view.setBackgroundResource(hasFocus ? R.drawable.shape_list_multidns_focused : R.drawable.shape_list_multidns);
        }
    }
}
