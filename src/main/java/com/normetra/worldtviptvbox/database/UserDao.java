/*
 * Stores accounts as rows of multi_user.db and reads them through one query helper that orders by
 * id. Every list therefore comes back oldest row first, and each single lookup returns the
 * lowest-id match or null. A lookup matches either all four saved values (MATCH_ALL) or only the
 * username and server address.
 */
package com.normetra.worldtviptvbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normetra.worldtviptvbox.model.UserAccount;

import java.util.ArrayList;

/**
 * The saved accounts: name, username, password and the server address each login used.
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String TABLE = "multi_user";
    /**
     * Shared by the four-value lookup and by deleteUser, so a delete removes every row equal in
     * all four values, duplicates included.
     */
    private static final String MATCH_ALL = "name=? AND username=? AND password=? AND server_url=?";

    public UserDao(Context context) {
        super(context, "multi_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(id INTEGER PRIMARY KEY,name TEXT,username TEXT,password TEXT,server_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a row even if an identical one exists; userExists is the check for that case.
     */
    public void insertUser(String name, String username, String password, String serverUrl) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("password", password);
        values.put("server_url", serverUrl);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public Boolean userExists(String name, String username, String password, String serverUrl) {
        return findUser(name, username, password, serverUrl) != null;
    }

    /**
     * Ignores name and password, so when one login on one server is saved under two names, the
     * older row is returned.
     */
    public UserAccount findUser(String username, String serverUrl) {
        return first("username=? AND server_url=?", new String[]{username, serverUrl});
    }

    public UserAccount findUser(String name, String username, String password, String serverUrl) {
        return first(MATCH_ALL, new String[]{name, username, password, serverUrl});
    }

    public ArrayList<UserAccount> getAllUsers() {
        // A null selection returns every row in id order; an empty table gives an empty list, not
        // null.
        return query(null, null);
    }

    public void deleteUser(String name, String username, String password, String serverUrl) {
        getWritableDatabase().delete(TABLE, MATCH_ALL, new String[]{name, username, password, serverUrl});
    }

    private UserAccount first(String where, String[] args) {
        ArrayList<UserAccount> users = query(where, args);
        return users.isEmpty() ? null : users.get(0);
    }

    private ArrayList<UserAccount> query(String where, String[] args) {
        ArrayList<UserAccount> users = new ArrayList<>();
        // The column order here must match the UserAccount constructor arguments read below: id,
        // name, username, password, server_url.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "name", "username", "password", "server_url"}, where, args, null, null, "id");
        while (cursor.moveToNext()) {
            users.add(new UserAccount(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return users;
    }
}
