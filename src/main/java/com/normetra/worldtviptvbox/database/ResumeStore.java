/*
 * Keeps at most one position per stream and account in iptv_resume_position.db. savePosition
 * deletes the old row before inserting. getResumeItem and getProgress read the position back,
 * giving 0 when none is stored. Saving takes the account from AccountUtils, while reading and
 * clearing take it as an argument.
 */
package com.normetra.worldtviptvbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normetra.worldtviptvbox.model.ChannelItem;

/** Playback positions of movies, one per stream and account, for the player's resume prompt. */
public class ResumeStore extends SQLiteOpenHelper {
    /**
     * Kept so savePosition can look up the current account.
     */
    private final Context context;

    public ResumeStore(Context context) {
        super(context, "iptv_resume_position.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS resume_position(id INTEGER PRIMARY KEY,stream_id TEXT,stream_type TEXT,finished INTEGER,seek_time INTEGER,user_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored position in milliseconds, 0 when none is stored. */
    public int getProgress(String streamId, int userId) {
        // Narrows the stored long position to int.
        return (int) getResumeItem(streamId, userId).getSeekTime();
    }

    public ChannelItem getResumeItem(String streamId, int userId) {
        ChannelItem item = new ChannelItem();
        item.setStreamId(streamId);
        Cursor cursor = getReadableDatabase().rawQuery("SELECT seek_time FROM resume_position WHERE stream_id=? AND user_id=?",
                new String[]{streamId, String.valueOf(userId)});
        // Reads only the first matching row. With no row, the seek time keeps its default, so an
        // unplayed stream gives 0.
        if (cursor.moveToFirst()) {
            item.setSeekTime(cursor.getLong(0));
        }
        cursor.close();
        return item;
    }

    /** Stores the position for the current account, replacing the one stored before. */
    public void savePosition(String streamId, String streamType, boolean finished, long seekTime) {
        // AccountUtils gives -1 when no account was saved, so positions saved before any login are
        // stored under account -1.
        String userId = String.valueOf(AccountUtils.getUserId(context));
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps one row per stream and account; saving stream "12" twice leaves
        // only the later position.
        db.delete("resume_position", "stream_id=? AND user_id=?", new String[]{streamId, userId});
        ContentValues values = new ContentValues();
        values.put("stream_id", streamId);
        values.put("stream_type", streamType);
        // The boolean goes into the INTEGER column as 1 or 0.
        values.put("finished", finished);
        values.put("seek_time", seekTime);
        values.put("user_id", userId);
        db.insert("resume_position", null, values);
        db.close();
    }

    public void clearForAccount(int userId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("resume_position", "user_id=?", new String[]{String.valueOf(userId)});
        db.close();
    }
}
