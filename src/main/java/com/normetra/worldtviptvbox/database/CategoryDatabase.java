/*
 * Opens iptv_account_categories.db at version 1, creates account_category on first open, and
 * deleteCategories removes every row of one account.
 */
package com.normetra.worldtviptvbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Per-account category data, keyed by the account id (AccountUtils.getUserId).
 */
public class CategoryDatabase extends SQLiteOpenHelper {

    public CategoryDatabase(Context context) {
        super(context, "iptv_account_categories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS account_category(id INTEGER PRIMARY KEY,category_id TEXT,user_id_referred TEXT)");
    }

    /**
     * Empty, so raising the version does not alter the table, and onCreate never runs again for an
     * existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteCategories(int userId) {
        // The id is bound as decimal text, so account 7 matches rows holding "7".
        getWritableDatabase().delete("account_category", "user_id_referred=?", new String[]{String.valueOf(userId)});
    }
}
