package com.normetra.worldtviptvbox.database;

import android.content.Context;

import com.normetra.worldtviptvbox.model.UserAccount;

/**
 * The account logged in last: its id keys the per-account data (passwords, hidden categories,
 * resume positions).
 */
public class AccountUtils {
    private static final String PREFS = "currentAccount";

    public static void saveAccount(UserAccount account, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("userId", account.getId()).apply();
    }

    public static int getUserId(Context context) {
        // -1 until saveAccount has run, so callers have to treat -1 as no account.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("userId", -1);
    }

    /** The saved sort code of the live lists ("0" storage order, "1" newest, "3" name Z-A, "4"/"5" number, else name A-Z). */
    public static String getLiveSortOrder(Context context) {
        // Live and movie codes share the "sortOrder" file under different keys; both default to
        // "0".
        return context.getSharedPreferences("sortOrder", Context.MODE_PRIVATE).getString("liveSort", "0");
    }

    /** The saved sort code of the movie lists ("0" storage order, "1" newest, "2" name A-Z, "3" name Z-A, else number). */
    public static String getMovieSortOrder(Context context) {
        return context.getSharedPreferences("sortOrder", Context.MODE_PRIVATE).getString("movieSort", "0");
    }
}
