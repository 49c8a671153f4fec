/*
 * Keeps an IPTV app's local SQLite cache: live and movie categories, live, radio and movie
 * streams, guide entries, per-user passwords and per-category password statuses, refresh-status
 * rows and portal addresses. Live and movie streams share one table and are told apart only by
 * their stream_type text. A stream whose category is not stored is filed under "-2" for live or
 * "-3" for movies, so categories must be inserted before their streams. Readers build model
 * objects from cursor columns by position; list readers return null on SQLiteException and
 * counters return 0. onCreate and resetDatabase share the CREATE TABLE IF NOT EXISTS strings, and
 * onUpgrade adds user_id_referred for version 3.
 */
package com.normetra.worldtviptvbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.normetra.worldtviptvbox.model.CategoryInfo;
import com.normetra.worldtviptvbox.model.ChannelItem;
import com.normetra.worldtviptvbox.model.api.LiveCategory;
import com.normetra.worldtviptvbox.model.api.LiveStream;
import com.normetra.worldtviptvbox.model.api.MovieCategory;
import com.normetra.worldtviptvbox.model.api.VodStream;
import com.normetra.worldtviptvbox.model.epg.EpgEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is below 3, both from inside the getReadableDatabase and
 * getWritableDatabase calls made below. No method here starts its own thread, so the caller
 * decides which thread runs each query.
 */
public class IptvDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Handle kept only by deletePasswordsForUser; every other method works on a local handle from
     * getReadableDatabase or getWritableDatabase.
     */
    SQLiteDatabase db;
    /**
     * Live category rows: categoryID_live holds the provider's id as text and paent_id its parent.
     * getLiveCategories reads these four columns by position 0 to 3, so the column order must stay
     * as written.
     */
    String liveCategoryTableSql = "CREATE TABLE IF NOT EXISTS iptv_live_category(id_live INTEGER PRIMARY KEY,categoryID_live TEXT,categoryname_live TEXT,paent_id TEXT)";
    /**
     * Movie categories, same shape as the live table; getTopMovieCategories selects rows with
     * paent_id 0 and getMovieCategoriesByParent selects the children of a given parent.
     */
    String movieCategoryTableSql = "CREATE TABLE IF NOT EXISTS iptv_movie_category(id_movie INTEGER PRIMARY KEY,categoryID_movie TEXT,categoryname_movie TEXT,paent_id TEXT)";
    /**
     * Created by onCreate and dropped by resetDatabase along with the other content tables; its
     * columns are an id, a category id and a name.
     */
    String liveStreamsCategoryTableSql = "CREATE TABLE IF NOT EXISTS iptv_live_streams_category(id INTEGER PRIMARY KEY,categoryID TEXT,categoryname TEXT)";
    /**
     * Password rows per user_detail, scoped by user_id_referred. A fresh install gets that column
     * from this statement, while an install older than version 3 gets it through
     * passwordTableUpgradeSql.
     */
    String passwordTableSql = "CREATE TABLE IF NOT EXISTS iptv_password_table(id_password INTEGER PRIMARY KEY,user_detail TEXT,password TEXT,user_id_referred TEXT)";
    /**
     * Run only from onUpgrade. ALTER TABLE ADD COLUMN fails if the column already exists, which is
     * why it sits behind the version check there.
     */
    private String passwordTableUpgradeSql = "ALTER TABLE iptv_password_table ADD COLUMN user_id_referred TEXT;";
    /**
     * One row per category and user detail, holding a status string; getPasswordStatusesByUser and
     * getPasswordStatus read columns 0 to 3 by position.
     */
    String passwordStatusTableSql = "CREATE TABLE IF NOT EXISTS iptv_password_status_table(id_password_status INTEGER PRIMARY KEY,password_status_cat_id TEXT,password_user_detail TEXT,password_status TEXT,user_id_referred TEXT)";
    private String passwordStatusUpgradeSql = "ALTER TABLE iptv_password_status_table ADD COLUMN user_id_referred TEXT;";
    /**
     * Shared by live, radio and movie streams: insertLiveStreams and insertVodStreams both write
     * here, and stream_type tells the rows apart. Every reader maps columns 0 to 17 by position in
     * exactly this order, so a new column must go at the end or every mapping shifts. All values
     * are TEXT, so num sorts as a number only through the cast(num as REAL) used by sort codes 4
     * and 5.
     */
    String liveStreamsTableSql = "CREATE TABLE IF NOT EXISTS iptv_live_streams(id INTEGER PRIMARY KEY,num TEXT,name TEXT,stream_type TEXT,stream_id TEXT,stream_icon TEXT,epg_channel_id TEXT,added TEXT,categoryID TEXT,custom_sid TEXT,tv_archive TEXT,direct_source TEXT,tv_archive_duration TEXT,type_name TEXT,category_name TEXT,series_no TEXT,live TEXT,container_extension TEXT)";
    /**
     * Programme guide entries keyed by channel_id, which getEpgForChannel matches against the id
     * it is given; start and stop are stored exactly as received.
     */
    String epgTableSql = "CREATE TABLE IF NOT EXISTS epg(id_epg_aut0 INTEGER PRIMARY KEY,title TEXT,start TEXT,stop TEXT,description TEXT,channel_id TEXT)";
    /**
     * Movie-stream table created by onCreate and dropped by resetDatabase; insertVodStreams stores
     * its movies in iptv_live_streams.
     */
    String vodStreamsTableSql = "CREATE TABLE IF NOT EXISTS iptv_vod_streams(id_auto_vod INTEGER PRIMARY KEY,num_ TEXT,name TEXT,streamType TEXT,streamId TEXT,streamIcon TEXT,added TEXT,categoryId TEXT,seriesNo TEXT,containerExtension TEXT,customSid TEXT,directSource TEXT)";
    /**
     * Refresh bookkeeping: one row per category and category id pair, whose state and last-updated
     * date the updateStatus methods rewrite in place.
     */
    String updateStatusTableSql = "CREATE TABLE IF NOT EXISTS iptv_db_update_status(iptv_db_update_status_id INTEGER PRIMARY KEY,iptv_db_updated_status_state TEXT,iptv_db_updated_status_last_updated_date TEXT,iptv_db_updated_status_category TEXT,iptv_db_updated_status_category_id TEXT)";
    /**
     * Holds portal address strings; insertMagPortal appends, so getMagPortal returns whichever row
     * the cursor yields last.
     */
    String magPortalTableSql = "CREATE TABLE IF NOT EXISTS iptv_mag_portal_table(id_auto_mag INTEGER PRIMARY KEY,mag_portal TEXT)";
    /**
     * Used to read the sort settings through AccountUtils and to show a Toast when an update
     * lookup gets a null cursor. It may be null, and only the Toast paths check for that.
     */
    Context context;

    /**
     * Opens nothing yet: SQLiteOpenHelper waits until the first getReadableDatabase or
     * getWritableDatabase call to create or upgrade iptv_live_streams_tv.db.
     */
    public IptvDatabaseHelper(Context context) {
        // Version 3 added user_id_referred to the password tables; onUpgrade adds it only to an
        // install older than that.
        super(context, "iptv_live_streams_tv.db", null, 3);
        this.context = context;
    }

    /**
     * Lists live categories that have at least one stored stream. The INNER JOIN drops categories
     * with no matching iptv_live_streams.categoryID, and GROUP BY collapses each category to a
     * single row, ordered by id_live. Because SELECT * puts the category columns first, indexes 0
     * to 3 are id_live, categoryID_live, categoryname_live and paent_id. Streams filed under "-2"
     * have no category row, so they never appear here. Returns an empty list when nothing matches
     * and null on SQLiteException.
     */
    public ArrayList<CategoryInfo> getLiveCategories() {
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM iptv_live_category INNER JOIN iptv_live_streams ON iptv_live_category.categoryID_live = iptv_live_streams.categoryID GROUP BY iptv_live_streams.categoryID ORDER BY iptv_live_category.id_live", null);
            if (cursor.moveToFirst()) {
                do {
                    CategoryInfo category = new CategoryInfo();
                    // id_live is an INTEGER PRIMARY KEY, so its text always parses as an int.
                    category.setId(Integer.parseInt(cursor.getString(0)));
                    category.setCategoryId(cursor.getString(1));
                    category.setCategoryName(cursor.getString(2));
                    // paent_id must hold an integer string. A null or non-numeric value makes
                    // Integer.parseInt throw NumberFormatException, which the SQLiteException
                    // catch does not handle.
                    category.setParentId(Integer.parseInt(cursor.getString(3)));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return categories;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Appends every category in one transaction, so the whole list is written in a single commit
     * instead of one commit per row. Nothing is replaced: calling this twice without
     * clearLiveCategories in between stores each category twice, and countLiveCategory then
     * returns 2 for it. Must run before insertLiveStreams, which files a stream under its own
     * category id only when a matching row exists here.
     */
    public void insertLiveCategories(List<LiveCategory> categories) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            // One ContentValues is reused for every row. Each pass puts the same three keys, so
            // each insert carries only the current category's values.
            ContentValues values = new ContentValues();
            int size = categories.size();
            // An empty list still opens and commits an empty transaction.
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    values.put("categoryID_live", categories.get(i).getCategoryId());
                    values.put("categoryname_live", categories.get(i).getCategoryName());
                    values.put("paent_id", categories.get(i).getParentId());
                    database.insert("iptv_live_category", null, values);
                }
            }
            // Marks the transaction for commit. endTransaction commits only because this ran
            // first; without it, every insert would be rolled back.
            database.setTransactionSuccessful();
            database.endTransaction();
            // Closes the helper's shared database; the next get*Database call reopens it.
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Deletes every row but keeps the table. With a plain INTEGER PRIMARY KEY, SQLite gives the
     * next insert the highest remaining id plus one, so ids start again at 1 once the table is
     * empty.
     */
    public void clearLiveCategories() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from iptv_live_category");
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Top-level movie categories: only rows whose paent_id equals 0. The column is TEXT, so SQLite
     * converts the integer literal to text before comparing, and a stored "0" matches. Same result
     * shape and null-on-error rule as getLiveCategories. There is no join here, so categories
     * without streams are included.
     */
    public ArrayList<CategoryInfo> getTopMovieCategories() {
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM iptv_movie_category WHERE paent_id=0", null);
            if (cursor.moveToFirst()) {
                do {
                    CategoryInfo category = new CategoryInfo();
                    category.setId(Integer.parseInt(cursor.getString(0)));
                    category.setCategoryId(cursor.getString(1));
                    category.setCategoryName(cursor.getString(2));
                    // Same parse rule for paent_id as in getLiveCategories.
                    category.setParentId(Integer.parseInt(cursor.getString(3)));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return categories;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Children of one movie category. parentId is bound as a string, so it must match the stored
     * text exactly: "12" matches but "012" does not. Returns an empty list when there are none and
     * null on SQLiteException.
     */
    public ArrayList<CategoryInfo> getMovieCategoriesByParent(String parentId) {
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        String query = "SELECT * FROM iptv_movie_category WHERE paent_id=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(parentId)});
            if (cursor.moveToFirst()) {
                do {
                    CategoryInfo category = new CategoryInfo();
                    category.setId(Integer.parseInt(cursor.getString(0)));
                    category.setCategoryId(cursor.getString(1));
                    category.setCategoryName(cursor.getString(2));
                    category.setParentId(Integer.parseInt(cursor.getString(3)));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return categories;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Movie counterpart of insertLiveCategories, with the same append-only, single-transaction
     * behaviour. Must run before insertVodStreams so that movies keep their category id instead of
     * being filed under "-3".
     */
    public void insertMovieCategories(List<MovieCategory> categories) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = categories.size();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    values.put("categoryID_movie", categories.get(i).getCategoryId());
                    values.put("categoryname_movie", categories.get(i).getCategoryName());
                    values.put("paent_id", categories.get(i).getParentId());
                    database.insert("iptv_movie_category", null, values);
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Empties the movie category table only; stored movie streams keep their categoryID values.
     */
    public void clearMovieCategories() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from iptv_movie_category");
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Adds one password row, without a transaction. It does not check for an existing row with the
     * same user_detail and user id, so use updatePassword to change a stored password.
     */
    public void insertPassword(UserPassword userPassword) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_detail", userPassword.getUserDetail());
            values.put("password", userPassword.getPassword());
            values.put("user_id_referred", userPassword.getUserIdReferred());
            database.insert("iptv_password_table", null, values);
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Returns the user's passwords. The int userId is appended to the SQL text and, against the
     * TEXT column, compared as text, so 5 matches a stored "5". Only id, user_detail and password
     * are copied; user_id_referred, column 3, is not set on the returned objects.
     */
    public ArrayList<UserPassword> getPasswordsByUser(int userId) {
        ArrayList<UserPassword> passwords = new ArrayList<>();
        String query = "SELECT * FROM iptv_password_table WHERE user_id_referred=" + userId;
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    UserPassword password = new UserPassword();
                    password.setId(Integer.parseInt(cursor.getString(0)));
                    password.setUserDetail(cursor.getString(1));
                    password.setPassword(cursor.getString(2));
                    passwords.add(password);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return passwords;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Changes the password of the row matching userDetail and userId. Returns true after the
     * update, or false when no row matches or the query fails. When several rows match, the loop
     * keeps the last one, so only that row is updated.
     */
    public boolean updatePassword(String userDetail, String newPassword, int userId) {
        try {
            String query = "SELECT rowid FROM iptv_password_table WHERE user_detail = ? AND user_id_referred = " + userId;
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            String rowId = "";
            // userDetail is bound as a parameter, while userId is already part of the SQL text.
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(userDetail)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rowId = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id_password"))));
                    } while (cursor.moveToNext());
                }
            } else if (this.context != null) {
                // A Toast needs a non-null context, so this branch runs only when the helper was
                // given one.
                Toast.makeText(this.context, "cursor is null", Toast.LENGTH_LONG).show();
            }
            // rowId is still empty when the cursor had no rows, which is the not-found case.
            if (!rowId.equals("")) {
                ContentValues values = new ContentValues();
                values.put("password", newPassword);
                // Updates by primary key so that only the one row found above changes.
                database.update("iptv_password_table", values, "id_password= ?", new String[]{rowId});
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
            return false;
        }
    }

    /**
     * Removes every password and every password status that belongs to userId. Here the id is
     * quoted, for example user_id_referred='5', a text comparison that matches the same rows as
     * the unquoted form used elsewhere. The two deletes are not in a transaction, and any
     * SQLiteException is dropped without a log entry.
     */
    public void deletePasswordsForUser(int userId) {
        try {
            db = getWritableDatabase();
            db.delete("iptv_password_table", "user_id_referred='" + userId + "'", null);
            db.delete("iptv_password_status_table", "user_id_referred='" + userId + "'", null);
            db.close();
        } catch (SQLiteException e) {
        }
    }

    /**
     * Counts a user's status rows by loading them and taking the cursor's row count. Returns 0
     * both when there are none and on SQLiteException.
     */
    public int countPasswordStatuses(int userId) {
        String query = "SELECT  * FROM iptv_password_status_table WHERE user_id_referred=" + userId;
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Appends one status row. Like insertPassword, it does not check for an existing row, so use
     * updatePasswordStatus to change one that is already stored.
     */
    public void insertPasswordStatus(HiddenCategory hiddenCategory) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("password_status_cat_id", hiddenCategory.getCategoryId());
            values.put("password_user_detail", hiddenCategory.getUserDetail());
            values.put("password_status", hiddenCategory.getStatus());
            values.put("user_id_referred", hiddenCategory.getUserIdReferred());
            database.insert("iptv_password_status_table", null, values);
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Returns all status rows for a user, in table order; user_id_referred is not copied to the
     * returned objects. Returns null on SQLiteException.
     */
    public ArrayList<HiddenCategory> getPasswordStatusesByUser(int userId) {
        ArrayList<HiddenCategory> hiddenCategories = new ArrayList<>();
        String query = "SELECT * FROM iptv_password_status_table WHERE user_id_referred=" + userId;
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    HiddenCategory hiddenCategory = new HiddenCategory();
                    hiddenCategory.setId(Integer.parseInt(cursor.getString(0)));
                    hiddenCategory.setCategoryId(cursor.getString(1));
                    hiddenCategory.setUserDetail(cursor.getString(2));
                    hiddenCategory.setStatus(cursor.getString(3));
                    hiddenCategories.add(hiddenCategory);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return hiddenCategories;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Looks up the status for one user detail and category. When nothing matches, it still returns
     * a new, unfilled HiddenCategory rather than null, so null means only that the query failed.
     * With several matches the loop overwrites the same object, so the last row wins.
     */
    public HiddenCategory getPasswordStatus(String userDetail, String categoryId, int userId) {
        String query = "SELECT * FROM iptv_password_status_table WHERE password_user_detail = ? AND password_status_cat_id = ? AND user_id_referred = " + userId;
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(userDetail), String.valueOf(categoryId)});
            HiddenCategory hiddenCategory = new HiddenCategory();
            if (cursor.moveToFirst()) {
                do {
                    hiddenCategory.setId(Integer.parseInt(cursor.getString(0)));
                    hiddenCategory.setCategoryId(cursor.getString(1));
                    hiddenCategory.setUserDetail(cursor.getString(2));
                    hiddenCategory.setStatus(cursor.getString(3));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return hiddenCategory;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Same find-then-update pattern as updatePassword, keyed by user detail, category id and user
     * id, and rewriting only password_status. Returns true when a row was found and updated.
     */
    public boolean updatePasswordStatus(String userDetail, String categoryId, String newStatus, int userId) {
        try {
            String query = "SELECT rowid FROM iptv_password_status_table WHERE password_user_detail = ? AND password_status_cat_id = ? AND user_id_referred =" + userId;
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            String rowId = "";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(userDetail), String.valueOf(categoryId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rowId = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id_password_status"))));
                    } while (cursor.moveToNext());
                }
            } else if (this.context != null) {
                // Shown only when a context is available, as in updatePassword.
                Toast.makeText(this.context, "cursor is null", Toast.LENGTH_LONG).show();
            }
            if (!rowId.equals("")) {
                ContentValues values = new ContentValues();
                values.put("password_status", newStatus);
                database.update("iptv_password_status_table", values, "id_password_status= ?", new String[]{rowId});
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
            return false;
        }
    }

    /**
     * Writes live and radio streams in one transaction. Each null field becomes an empty string,
     * so readers see "" rather than SQL NULL, and the five movie-only columns are always blank.
     * countLiveCategory runs one extra query per stream inside the loop. Example: a stream with
     * category id "7" keeps "7" if a live category row has categoryID_live "7"; otherwise it is
     * stored under "-2". Duplicates are not checked, so a second call with the same list stores
     * every stream twice unless deleteLiveStreams ran in between.
     */
    public void insertLiveStreams(List<LiveStream> streams) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (LiveStream stream : streams) {
                // num is stored as text through String.valueOf, so sorting it as a number needs
                // the cast(num as REAL) used in getSortedStreams.
                values.put("num", stream.getNum() != null ? String.valueOf(stream.getNum()) : "");
                values.put("name", stream.getName() != null ? stream.getName() : "");
                values.put("stream_type", stream.getStreamType() != null ? stream.getStreamType() : "");
                if (stream.getStreamId() != null) {
                    values.put("stream_id", stream.getStreamId());
                } else {
                    values.put("stream_id", "");
                }
                values.put("stream_icon", stream.getStreamIcon() != null ? stream.getStreamIcon() : "");
                values.put("epg_channel_id", stream.getEpgChannelId() != null ? stream.getEpgChannelId() : "");
                values.put("added", stream.getAdded() != null ? stream.getAdded() : "");
                // streams whose category is not stored are filed under "-2"
                values.put("categoryID", stream.getCategoryId() != null ? countLiveCategory(stream.getCategoryId()) > 0 ? stream.getCategoryId() : "-2" : "-2");
                values.put("custom_sid", stream.getCustomSid() != null ? stream.getCustomSid() : "");
                if (stream.getTvArchive() != null) {
                    values.put("tv_archive", stream.getTvArchive());
                } else {
                    values.put("tv_archive", "");
                }
                values.put("direct_source", stream.getDirectSource() != null ? stream.getDirectSource() : "");
                if (stream.getTvArchiveDuration() != null) {
                    values.put("tv_archive_duration", stream.getTvArchiveDuration());
                } else {
                    values.put("tv_archive_duration", "");
                }
                // The blank movie-only columns keep every row the same shape for the readers that
                // map columns by position.
                values.put("type_name", "");
                values.put("category_name", "");
                values.put("series_no", "");
                values.put("live", "");
                values.put("container_extension", "");
                database.insert("iptv_live_streams", null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Writes movie streams into iptv_live_streams, the same table as live streams, so later
     * queries find them by stream_type text containing "movie". Each movie's category id is
     * checked through countMovieCategory, one query per row. Live-only columns such as
     * epg_channel_id and tv_archive are blank, while series_no and container_extension are filled
     * when present. Null fields become empty strings, and repeated calls append duplicates.
     */
    public void insertVodStreams(List<VodStream> streams) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (VodStream stream : streams) {
                values.put("num", stream.getNum() != null ? String.valueOf(stream.getNum()) : "");
                values.put("name", stream.getName() != null ? stream.getName() : "");
                values.put("stream_type", stream.getStreamType() != null ? stream.getStreamType() : "");
                if (stream.getStreamId() != null) {
                    values.put("stream_id", stream.getStreamId());
                } else {
                    values.put("stream_id", "");
                }
                values.put("stream_icon", stream.getStreamIcon() != null ? stream.getStreamIcon() : "");
                values.put("epg_channel_id", "");
                values.put("added", stream.getAdded() != null ? stream.getAdded() : "");
                // movies whose category is not stored are filed under "-3"
                values.put("categoryID", stream.getCategoryId() != null ? countMovieCategory(stream.getCategoryId()) > 0 ? stream.getCategoryId() : "-3" : "-3");
                values.put("custom_sid", stream.getCustomSid() != null ? stream.getCustomSid() : "");
                values.put("tv_archive", "");
                values.put("direct_source", stream.getDirectSource() != null ? stream.getDirectSource() : "");
                values.put("tv_archive_duration", "");
                values.put("type_name", "");
                values.put("category_name", "");
                values.put("series_no", stream.getSeriesNo() != null ? String.valueOf(stream.getSeriesNo()) : "");
                values.put("live", "");
                if (stream.getContainerExtension() != null) {
                    values.put("container_extension", String.valueOf(stream.getContainerExtension()));
                } else {
                    values.put("container_extension", "");
                }
                // Same table as insertLiveStreams; deleteMovieStreams later removes these rows by
                // their stream_type.
                database.insert("iptv_live_streams", null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Removes every row whose stream_type contains "live" or "radio", such as "live",
     * "created_live" and "radio_streams", and leaves movie rows in place.
     */
    public void deleteLiveStreams() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from iptv_live_streams WHERE (stream_type LIKE '%live%' OR stream_type LIKE '%radio%' )");
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Removes every row whose stream_type contains "movie", such as "movie" or "created_movie",
     * and leaves live and radio rows in place.
     */
    public void deleteMovieStreams() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from iptv_live_streams WHERE stream_type LIKE '%movie%'");
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Counts every row in the shared stream table: live, radio and movie together. COUNT(*) always
     * yields exactly one row, so moveToFirst is enough before getInt. Returns 0 on
     * SQLiteException.
     */
    public int countLiveStreams() {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT  COUNT(*) FROM iptv_live_streams", null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Counts streams by exact type, not by substring. For "live" it also counts "created_live",
     * and for "movie" it also counts "created_movie". Any other value, such as "radio_streams",
     * counts only rows whose stream_type equals it. Returns 0 on SQLiteException.
     */
    public int countStreamsByType(String streamType) {
        if (streamType.equals("live")) {
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE stream_type=? OR stream_type='created_live'";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType});
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        } else if (streamType.equals("movie")) {
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE stream_type=? OR stream_type='created_movie'";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType});
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        } else {
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE stream_type=? ";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType});
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        }
    }

    /**
     * Counts streams of one type in one category. Every branch runs the same query: the type
     * becomes a LIKE pattern, and rows whose stream_type contains "radio" are counted for any
     * type. Example: type "live" with category "7" counts rows in category 7 whose type contains
     * "live" or "radio". Returns 0 on SQLiteException.
     */
    public int countStreamsByCategory(String categoryId, String streamType) {
        int count = 0;
        if (streamType.equals("live")) {
            // '%' || ? || '%' wraps the bound type in wildcards, so "live" matches both "live" and
            // "created_live".
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE ( stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%' )  AND categoryID=?";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType, String.valueOf(categoryId)});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        } else if (streamType.equals("movie")) {
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE ( stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%' )  AND categoryID=?";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType, String.valueOf(categoryId)});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        } else {
            String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE ( stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%' )  AND categoryID=?";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType, String.valueOf(categoryId)});
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (SQLiteException e) {
                return 0;
            }
        }
    }

    /**
     * Returns the streams of one category. Category "0" with type "live" lists every live and
     * radio row. Categories "-2" and "-3" also filter by type, because together they hold the
     * uncategorised live and movie rows. "null" and any other id match categoryID exactly, with no
     * type filter; "0" with type "movie" ends up there too, so it matches only rows stored under
     * "0". No ORDER BY is used; getSortedStreams applies the user's sort. Returns null on
     * SQLiteException.
     */
    public ArrayList<ChannelItem> getStreamsByCategory(String categoryId, String streamType) {
        if (categoryId.equals("0") && streamType.equals("live")) {
            ArrayList<ChannelItem> streams = new ArrayList<>();
            String query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%'";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType});
                if (cursor.moveToFirst()) {
                    do {
                        ChannelItem stream = new ChannelItem();
                        // Columns 0 to 17 follow the CREATE TABLE order of iptv_live_streams; id
                        // is an INTEGER PRIMARY KEY, so parseInt always succeeds on it.
                        stream.setId(Integer.parseInt(cursor.getString(0)));
                        stream.setNum(cursor.getString(1));
                        stream.setName(cursor.getString(2));
                        stream.setStreamType(cursor.getString(3));
                        stream.setStreamId(cursor.getString(4));
                        stream.setStreamIcon(cursor.getString(5));
                        stream.setEpgChannelId(cursor.getString(6));
                        stream.setAdded(cursor.getString(7));
                        stream.setCategoryId(cursor.getString(8));
                        stream.setCustomSid(cursor.getString(9));
                        stream.setTvArchive(cursor.getString(10));
                        stream.setDirectSource(cursor.getString(11));
                        stream.setTvArchiveDuration(cursor.getString(12));
                        stream.setTypeName(cursor.getString(13));
                        stream.setCategoryName(cursor.getString(14));
                        stream.setSeriesNo(cursor.getString(15));
                        stream.setLive(cursor.getString(16));
                        stream.setContainerExtension(cursor.getString(17));
                        streams.add(stream);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return streams;
            } catch (SQLiteException e) {
                return null;
            }
        } else if (categoryId.equals("-2") || categoryId.equals("-3")) {
            ArrayList<ChannelItem> specialStreams = new ArrayList<>();
            // The parentheses make the category test apply to both the type match and the radio
            // match.
            String query2 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%' ) AND categoryID =?";
            try {
                Cursor cursor2 = getReadableDatabase().rawQuery(query2, new String[]{String.valueOf(streamType), categoryId});
                if (cursor2.moveToFirst()) {
                    do {
                        ChannelItem stream2 = new ChannelItem();
                        stream2.setId(Integer.parseInt(cursor2.getString(0)));
                        stream2.setNum(cursor2.getString(1));
                        stream2.setName(cursor2.getString(2));
                        stream2.setStreamType(cursor2.getString(3));
                        stream2.setStreamId(cursor2.getString(4));
                        stream2.setStreamIcon(cursor2.getString(5));
                        stream2.setEpgChannelId(cursor2.getString(6));
                        stream2.setAdded(cursor2.getString(7));
                        stream2.setCategoryId(cursor2.getString(8));
                        stream2.setCustomSid(cursor2.getString(9));
                        stream2.setTvArchive(cursor2.getString(10));
                        stream2.setDirectSource(cursor2.getString(11));
                        stream2.setTvArchiveDuration(cursor2.getString(12));
                        stream2.setTypeName(cursor2.getString(13));
                        stream2.setCategoryName(cursor2.getString(14));
                        stream2.setSeriesNo(cursor2.getString(15));
                        stream2.setLive(cursor2.getString(16));
                        stream2.setContainerExtension(cursor2.getString(17));
                        specialStreams.add(stream2);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                return specialStreams;
            } catch (SQLiteException e2) {
                return null;
            }
        } else if (categoryId.equals("null")) {
            ArrayList<ChannelItem> nullStreams = new ArrayList<>();
            // Binding "null" compares against the four-letter text, not SQL NULL; the insert
            // methods here never leave categoryID as SQL NULL.
            String query3 = "SELECT  * FROM iptv_live_streams WHERE categoryID =?";
            try {
                Cursor cursor3 = getReadableDatabase().rawQuery(query3, new String[]{categoryId});
                if (cursor3.moveToFirst()) {
                    do {
                        ChannelItem stream3 = new ChannelItem();
                        stream3.setId(Integer.parseInt(cursor3.getString(0)));
                        stream3.setNum(cursor3.getString(1));
                        stream3.setName(cursor3.getString(2));
                        stream3.setStreamType(cursor3.getString(3));
                        stream3.setStreamId(cursor3.getString(4));
                        stream3.setStreamIcon(cursor3.getString(5));
                        stream3.setEpgChannelId(cursor3.getString(6));
                        stream3.setAdded(cursor3.getString(7));
                        stream3.setCategoryId(cursor3.getString(8));
                        stream3.setCustomSid(cursor3.getString(9));
                        stream3.setTvArchive(cursor3.getString(10));
                        stream3.setDirectSource(cursor3.getString(11));
                        stream3.setTvArchiveDuration(cursor3.getString(12));
                        stream3.setTypeName(cursor3.getString(13));
                        stream3.setCategoryName(cursor3.getString(14));
                        stream3.setSeriesNo(cursor3.getString(15));
                        stream3.setLive(cursor3.getString(16));
                        stream3.setContainerExtension(cursor3.getString(17));
                        nullStreams.add(stream3);
                    } while (cursor3.moveToNext());
                }
                cursor3.close();
                return nullStreams;
            } catch (SQLiteException e3) {
                return null;
            }
        } else {
            ArrayList<ChannelItem> normalStreams = new ArrayList<>();
            String query4 = "SELECT  * FROM iptv_live_streams WHERE categoryID =?";
            try {
                Cursor cursor4 = getReadableDatabase().rawQuery(query4, new String[]{categoryId});
                if (cursor4.moveToFirst()) {
                    do {
                        ChannelItem stream4 = new ChannelItem();
                        stream4.setId(Integer.parseInt(cursor4.getString(0)));
                        stream4.setNum(cursor4.getString(1));
                        stream4.setName(cursor4.getString(2));
                        stream4.setStreamType(cursor4.getString(3));
                        stream4.setStreamId(cursor4.getString(4));
                        stream4.setStreamIcon(cursor4.getString(5));
                        stream4.setEpgChannelId(cursor4.getString(6));
                        stream4.setAdded(cursor4.getString(7));
                        stream4.setCategoryId(cursor4.getString(8));
                        stream4.setCustomSid(cursor4.getString(9));
                        stream4.setTvArchive(cursor4.getString(10));
                        stream4.setDirectSource(cursor4.getString(11));
                        stream4.setTvArchiveDuration(cursor4.getString(12));
                        stream4.setTypeName(cursor4.getString(13));
                        stream4.setCategoryName(cursor4.getString(14));
                        stream4.setSeriesNo(cursor4.getString(15));
                        stream4.setLive(cursor4.getString(16));
                        stream4.setContainerExtension(cursor4.getString(17));
                        normalStreams.add(stream4);
                    } while (cursor4.moveToNext());
                }
                cursor4.close();
                return normalStreams;
            } catch (SQLiteException e4) {
                return null;
            }
        }
    }

    /**
     * Finds at most one live stream by channel number. LIMIT 1 keeps the list to a single entry,
     * and a number with no match gives an empty list. num is text, so "7" matches but "07" does
     * not. Radio and movie rows are never matched. Returns null when streamNum is null or the
     * query fails.
     */
    public ArrayList<ChannelItem> getLiveStreamByNum(String streamNum, String streamType) {
        if (streamNum != null) {
            ArrayList<ChannelItem> channelItems = new ArrayList<>();
            String query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%live%' AND num=? LIMIT 1";
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamNum});
                if (cursor.moveToFirst()) {
                    do {
                        ChannelItem channelItem = new ChannelItem();
                        channelItem.setId(Integer.parseInt(cursor.getString(0)));
                        channelItem.setNum(cursor.getString(1));
                        channelItem.setName(cursor.getString(2));
                        channelItem.setStreamType(cursor.getString(3));
                        channelItem.setStreamId(cursor.getString(4));
                        channelItem.setStreamIcon(cursor.getString(5));
                        channelItem.setEpgChannelId(cursor.getString(6));
                        channelItem.setAdded(cursor.getString(7));
                        channelItem.setCategoryId(cursor.getString(8));
                        channelItem.setCustomSid(cursor.getString(9));
                        channelItem.setTvArchive(cursor.getString(10));
                        channelItem.setDirectSource(cursor.getString(11));
                        channelItem.setTvArchiveDuration(cursor.getString(12));
                        channelItem.setTypeName(cursor.getString(13));
                        channelItem.setCategoryName(cursor.getString(14));
                        channelItem.setSeriesNo(cursor.getString(15));
                        channelItem.setLive(cursor.getString(16));
                        channelItem.setContainerExtension(cursor.getString(17));
                        channelItems.add(channelItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return channelItems;
            } catch (SQLiteException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds, by stream id, live streams and rows whose type is exactly "radio_streams". The int is
     * quoted into the SQL, for example stream_id='1234', and compared as text against the stored
     * value. Several rows can match if the same id was inserted more than once.
     */
    public ArrayList<ChannelItem> getLiveStreamsById(int streamId) {
        ArrayList<ChannelItem> channelItems = new ArrayList<>();
        String query = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type = 'radio_streams' ) AND ( stream_id='" + streamId + "' ) ";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setId(Integer.parseInt(cursor.getString(0)));
                    channelItem.setNum(cursor.getString(1));
                    channelItem.setName(cursor.getString(2));
                    channelItem.setStreamType(cursor.getString(3));
                    channelItem.setStreamId(cursor.getString(4));
                    channelItem.setStreamIcon(cursor.getString(5));
                    channelItem.setEpgChannelId(cursor.getString(6));
                    channelItem.setAdded(cursor.getString(7));
                    channelItem.setCategoryId(cursor.getString(8));
                    channelItem.setCustomSid(cursor.getString(9));
                    channelItem.setTvArchive(cursor.getString(10));
                    channelItem.setDirectSource(cursor.getString(11));
                    channelItem.setTvArchiveDuration(cursor.getString(12));
                    channelItem.setTypeName(cursor.getString(13));
                    channelItem.setCategoryName(cursor.getString(14));
                    channelItem.setSeriesNo(cursor.getString(15));
                    channelItem.setLive(cursor.getString(16));
                    channelItem.setContainerExtension(cursor.getString(17));
                    channelItems.add(channelItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return channelItems;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Returns at most one live or radio stream for a category: the first one under the live sort
     * setting. "0" keeps storage order, "1" puts the newest added first, "3" sorts by name
     * descending, and any other value sorts by name ascending. Category "0" searches all live and
     * radio rows, null is treated as "-2", and any other id filters by categoryID. Every built
     * query ends in LIMIT 1. Returns null on SQLiteException.
     */
    public ArrayList<ChannelItem> getFilteredLiveStreams(String categoryId) {
        String categoryFilterQuery;
        String[] queryArgs = null;
        String sort = AccountUtils.getLiveSortOrder(this.context);
        ArrayList<ChannelItem> filteredLiveStreams = new ArrayList<>();
        if (categoryId != null && categoryId.equals("0")) {
            if (sort.equals("0")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%live%' OR stream_type LIKE '%radio%' LIMIT 1";
            } else if (sort.equals("1")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ORDER BY added DESC LIMIT 1";
            } else if (sort.equals("3")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ORDER BY name DESC LIMIT 1";
            } else {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ORDER BY name ASC LIMIT 1";
            }
        } else if (categoryId == null) {
            // Null stands for the uncategorised live bucket that insertLiveStreams fills with
            // "-2".
            categoryId = "-2";
            queryArgs = new String[]{categoryId};
            if (sort.equals("0")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND ( categoryID =? ) LIMIT 1";
            } else if (sort.equals("1")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "added" + " DESC LIMIT 1";
            } else if (sort.equals("3")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "name" + " DESC LIMIT 1";
            } else {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "name" + " ASC LIMIT 1";
            }
        } else if (categoryId.equals("-1")) {
            // no query is built for "-1"
            categoryFilterQuery = "";
        } else {
            queryArgs = new String[]{categoryId};
            if (sort.equals("0")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND ( categoryID =? ) LIMIT 1";
            } else if (sort.equals("1")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "added" + " DESC LIMIT 1";
            } else if (sort.equals("3")) {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "name" + " DESC LIMIT 1";
            } else {
                categoryFilterQuery = "SELECT  * FROM iptv_live_streams WHERE ( stream_type LIKE '%live%' OR stream_type LIKE '%radio%' ) AND categoryID =? ORDER BY " + "name" + " ASC LIMIT 1";
            }
        }
        try {
            // queryArgs stays null for category "0", whose query has no placeholder.
            Cursor cursor = getReadableDatabase().rawQuery(categoryFilterQuery, queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setId(Integer.parseInt(cursor.getString(0)));
                    channelItem.setNum(cursor.getString(1));
                    channelItem.setName(cursor.getString(2));
                    channelItem.setStreamType(cursor.getString(3));
                    channelItem.setStreamId(cursor.getString(4));
                    channelItem.setStreamIcon(cursor.getString(5));
                    channelItem.setEpgChannelId(cursor.getString(6));
                    channelItem.setAdded(cursor.getString(7));
                    channelItem.setCategoryId(cursor.getString(8));
                    channelItem.setCustomSid(cursor.getString(9));
                    channelItem.setTvArchive(cursor.getString(10));
                    channelItem.setDirectSource(cursor.getString(11));
                    channelItem.setTvArchiveDuration(cursor.getString(12));
                    channelItem.setTypeName(cursor.getString(13));
                    channelItem.setCategoryName(cursor.getString(14));
                    channelItem.setSeriesNo(cursor.getString(15));
                    channelItem.setLive(cursor.getString(16));
                    channelItem.setContainerExtension(cursor.getString(17));
                    filteredLiveStreams.add(channelItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return filteredLiveStreams;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Lists live streams whose tv_archive is exactly "1" and whose epg_channel_id is not empty.
     * stream_type must equal "live", so "created_live" and radio rows are left out. Category "0"
     * covers all such streams in the live sort order. Any other id filters by categoryID and
     * always sorts newest added first, whatever the sort setting.
     */
    public ArrayList<ChannelItem> getTvArchiveStreams(String categoryId) {
        String sort = AccountUtils.getLiveSortOrder(this.context);
        if (categoryId.equals("0")) {
            ArrayList<ChannelItem> streams = new ArrayList<>();
            String query;
            if (sort.equals("0")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type='live' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id !='' ";
            } else if (sort.equals("1")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type='live' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id !='' ORDER BY added DESC";
            } else if (sort.equals("3")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type='live' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id !='' ORDER BY name DESC";
            } else {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type='live' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id !='' ORDER BY name ASC";
            }
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        ChannelItem stream = new ChannelItem();
                        stream.setId(Integer.parseInt(cursor.getString(0)));
                        stream.setNum(cursor.getString(1));
                        stream.setName(cursor.getString(2));
                        stream.setStreamType(cursor.getString(3));
                        stream.setStreamId(cursor.getString(4));
                        stream.setStreamIcon(cursor.getString(5));
                        stream.setEpgChannelId(cursor.getString(6));
                        stream.setAdded(cursor.getString(7));
                        stream.setCategoryId(cursor.getString(8));
                        stream.setCustomSid(cursor.getString(9));
                        stream.setTvArchive(cursor.getString(10));
                        stream.setDirectSource(cursor.getString(11));
                        stream.setTvArchiveDuration(cursor.getString(12));
                        stream.setTypeName(cursor.getString(13));
                        stream.setCategoryName(cursor.getString(14));
                        stream.setSeriesNo(cursor.getString(15));
                        stream.setLive(cursor.getString(16));
                        stream.setContainerExtension(cursor.getString(17));
                        streams.add(stream);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return streams;
            } catch (SQLiteDatabaseLockedException e) {
                // SQLiteDatabaseLockedException is a subclass of SQLiteException, so both catches
                // return null; the first only handles the locked case separately.
                return null;
            } catch (SQLiteException e2) {
                return null;
            }
        } else {
            ArrayList<ChannelItem> filteredStreams = new ArrayList<>();
            String query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type='live' AND tv_archive='1' AND categoryID =? AND epg_channel_id IS NOT NULL AND epg_channel_id !='' ORDER BY added DESC";
            try {
                Cursor cursor2 = getReadableDatabase().rawQuery(query2, new String[]{categoryId});
                if (cursor2.moveToFirst()) {
                    do {
                        ChannelItem channelItem = new ChannelItem();
                        channelItem.setId(Integer.parseInt(cursor2.getString(0)));
                        channelItem.setNum(cursor2.getString(1));
                        channelItem.setName(cursor2.getString(2));
                        channelItem.setStreamType(cursor2.getString(3));
                        channelItem.setStreamId(cursor2.getString(4));
                        channelItem.setStreamIcon(cursor2.getString(5));
                        channelItem.setEpgChannelId(cursor2.getString(6));
                        channelItem.setAdded(cursor2.getString(7));
                        channelItem.setCategoryId(cursor2.getString(8));
                        channelItem.setCustomSid(cursor2.getString(9));
                        channelItem.setTvArchive(cursor2.getString(10));
                        channelItem.setDirectSource(cursor2.getString(11));
                        channelItem.setTvArchiveDuration(cursor2.getString(12));
                        channelItem.setTypeName(cursor2.getString(13));
                        channelItem.setCategoryName(cursor2.getString(14));
                        channelItem.setSeriesNo(cursor2.getString(15));
                        channelItem.setLive(cursor2.getString(16));
                        channelItem.setContainerExtension(cursor2.getString(17));
                        filteredStreams.add(channelItem);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                return filteredStreams;
            } catch (SQLiteDatabaseLockedException e3) {
                return null;
            } catch (SQLiteException e4) {
                return null;
            }
        }
    }

    /**
     * Main sorted listing. The sort code comes from the live setting when streamType is "live" and
     * from the movie setting otherwise. For live: "0" gives no ORDER BY, "1" added descending, "3"
     * name descending, "4" and "5" num as a number ascending and descending, and anything else
     * name ascending. The movie branch reads the codes differently: "2" is name ascending, and any
     * code other than 0 to 3 gives numeric ascending. Category "0" lists the whole type, "-2" and
     * "-3" also filter by type, and every other id filters only by categoryID. Returns null on
     * SQLiteException.
     */
    public ArrayList<ChannelItem> getSortedStreams(String categoryId, String streamType) {
        String sort;
        if ("live".equals(streamType)) {
            sort = AccountUtils.getLiveSortOrder(this.context);
        } else {
            sort = AccountUtils.getMovieSortOrder(this.context);
        }
        if (categoryId.equals("0") && streamType.equals("live")) {
            ArrayList<ChannelItem> streams = new ArrayList<>();
            String query;
            if (sort.equals("0")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%'";
            } else if (sort.equals("1")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ORDER BY " + "added" + " DESC";
            } else if (sort.equals("3")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ORDER BY " + "name" + " DESC";
            } else if (sort.equals("4")) {
                // cast(num as REAL) puts "10" after "9"; sorting the text itself would put "10"
                // before "9".
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ORDER BY cast(" + "num" + " as REAL) ASC";
            } else if (sort.equals("5")) {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ORDER BY cast(" + "num" + " as REAL) DESC";
            } else {
                query = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ORDER BY " + "name" + " ASC";
            }
            try {
                Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{streamType});
                if (cursor.moveToFirst()) {
                    do {
                        ChannelItem stream = new ChannelItem();
                        stream.setId(Integer.parseInt(cursor.getString(0)));
                        stream.setNum(cursor.getString(1));
                        stream.setName(cursor.getString(2));
                        stream.setStreamType(cursor.getString(3));
                        stream.setStreamId(cursor.getString(4));
                        stream.setStreamIcon(cursor.getString(5));
                        stream.setEpgChannelId(cursor.getString(6));
                        stream.setAdded(cursor.getString(7));
                        stream.setCategoryId(cursor.getString(8));
                        stream.setCustomSid(cursor.getString(9));
                        stream.setTvArchive(cursor.getString(10));
                        stream.setDirectSource(cursor.getString(11));
                        stream.setTvArchiveDuration(cursor.getString(12));
                        stream.setTypeName(cursor.getString(13));
                        stream.setCategoryName(cursor.getString(14));
                        stream.setSeriesNo(cursor.getString(15));
                        stream.setLive(cursor.getString(16));
                        stream.setContainerExtension(cursor.getString(17));
                        streams.add(stream);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return streams;
            } catch (SQLiteException e) {
                return null;
            }
        } else if (categoryId.equals("0") && streamType.equals("movie")) {
            ArrayList<ChannelItem> streams2 = new ArrayList<>();
            String query2;
            if (sort.equals("0")) {
                // Unlike the live branch, this one does not add radio rows when the type is
                // "movie".
                query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%' ";
            } else if (sort.equals("1")) {
                query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%'  ORDER BY " + "added" + " DESC";
            } else if (sort.equals("2")) {
                query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%'  ORDER BY " + "name" + " ASC";
            } else if (sort.equals("3")) {
                query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%'  ORDER BY " + "name" + " DESC";
            } else {
                query2 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%'  ORDER BY cast(" + "num" + " as REAL) ASC";
            }
            try {
                Cursor cursor2 = getReadableDatabase().rawQuery(query2, new String[]{streamType});
                if (cursor2.moveToFirst()) {
                    do {
                        ChannelItem stream2 = new ChannelItem();
                        stream2.setId(Integer.parseInt(cursor2.getString(0)));
                        stream2.setNum(cursor2.getString(1));
                        stream2.setName(cursor2.getString(2));
                        stream2.setStreamType(cursor2.getString(3));
                        stream2.setStreamId(cursor2.getString(4));
                        stream2.setStreamIcon(cursor2.getString(5));
                        stream2.setEpgChannelId(cursor2.getString(6));
                        stream2.setAdded(cursor2.getString(7));
                        stream2.setCategoryId(cursor2.getString(8));
                        stream2.setCustomSid(cursor2.getString(9));
                        stream2.setTvArchive(cursor2.getString(10));
                        stream2.setDirectSource(cursor2.getString(11));
                        stream2.setTvArchiveDuration(cursor2.getString(12));
                        stream2.setTypeName(cursor2.getString(13));
                        stream2.setCategoryName(cursor2.getString(14));
                        stream2.setSeriesNo(cursor2.getString(15));
                        stream2.setLive(cursor2.getString(16));
                        stream2.setContainerExtension(cursor2.getString(17));
                        streams2.add(stream2);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                return streams2;
            } catch (SQLiteException e2) {
                return null;
            }
        } else if (categoryId.equals("-2") || categoryId.equals("-3")) {
            ArrayList<ChannelItem> streams3 = new ArrayList<>();
            String query3;
            if (sort.equals("0")) {
                query3 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ) AND " + "categoryID" + " =?";
            } else if (sort.equals("1")) {
                query3 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ) AND " + "categoryID" + " =? ORDER BY " + "added" + " DESC";
            } else if (sort.equals("3")) {
                query3 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ) AND " + "categoryID" + " =? ORDER BY " + "name" + " DESC";
            } else if (sort.equals("4")) {
                query3 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ) AND " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) ASC";
            } else if (sort.equals("5")) {
                query3 = "SELECT  * FROM iptv_live_streams WHERE (stream_type LIKE '%' || ? || '%' OR " + "stream_type" + " LIKE '%radio%' ) AND " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) DESC";
            } else {
                // The default sort leaves out the radio match, so it returns only rows whose type
                // contains streamType.
                query3 = "SELECT  * FROM iptv_live_streams WHERE stream_type LIKE '%' || ? || '%'  AND " + "categoryID" + " =? ORDER BY " + "name" + " ASC";
            }
            try {
                Cursor cursor3 = getReadableDatabase().rawQuery(query3, new String[]{String.valueOf(streamType), categoryId});
                if (cursor3.moveToFirst()) {
                    do {
                        ChannelItem stream3 = new ChannelItem();
                        stream3.setId(Integer.parseInt(cursor3.getString(0)));
                        stream3.setNum(cursor3.getString(1));
                        stream3.setName(cursor3.getString(2));
                        stream3.setStreamType(cursor3.getString(3));
                        stream3.setStreamId(cursor3.getString(4));
                        stream3.setStreamIcon(cursor3.getString(5));
                        stream3.setEpgChannelId(cursor3.getString(6));
                        stream3.setAdded(cursor3.getString(7));
                        stream3.setCategoryId(cursor3.getString(8));
                        stream3.setCustomSid(cursor3.getString(9));
                        stream3.setTvArchive(cursor3.getString(10));
                        stream3.setDirectSource(cursor3.getString(11));
                        stream3.setTvArchiveDuration(cursor3.getString(12));
                        stream3.setTypeName(cursor3.getString(13));
                        stream3.setCategoryName(cursor3.getString(14));
                        stream3.setSeriesNo(cursor3.getString(15));
                        stream3.setLive(cursor3.getString(16));
                        stream3.setContainerExtension(cursor3.getString(17));
                        streams3.add(stream3);
                    } while (cursor3.moveToNext());
                }
                cursor3.close();
                return streams3;
            } catch (SQLiteException e3) {
                return null;
            }
        } else if (categoryId.equals("null")) {
            ArrayList<ChannelItem> streams4 = new ArrayList<>();
            String query4;
            if (sort.equals("0")) {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =?";
            } else if (sort.equals("1")) {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "added" + " DESC";
            } else if (sort.equals("3")) {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "name" + " DESC";
            } else if (sort.equals("4")) {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) ASC";
            } else if (sort.equals("5")) {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) DESC";
            } else {
                query4 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "name" + " ASC";
            }
            try {
                Cursor cursor4 = getReadableDatabase().rawQuery(query4, new String[]{categoryId});
                if (cursor4.moveToFirst()) {
                    do {
                        ChannelItem stream4 = new ChannelItem();
                        stream4.setId(Integer.parseInt(cursor4.getString(0)));
                        stream4.setNum(cursor4.getString(1));
                        stream4.setName(cursor4.getString(2));
                        stream4.setStreamType(cursor4.getString(3));
                        stream4.setStreamId(cursor4.getString(4));
                        stream4.setStreamIcon(cursor4.getString(5));
                        stream4.setEpgChannelId(cursor4.getString(6));
                        stream4.setAdded(cursor4.getString(7));
                        stream4.setCategoryId(cursor4.getString(8));
                        stream4.setCustomSid(cursor4.getString(9));
                        stream4.setTvArchive(cursor4.getString(10));
                        stream4.setDirectSource(cursor4.getString(11));
                        stream4.setTvArchiveDuration(cursor4.getString(12));
                        stream4.setTypeName(cursor4.getString(13));
                        stream4.setCategoryName(cursor4.getString(14));
                        stream4.setSeriesNo(cursor4.getString(15));
                        stream4.setLive(cursor4.getString(16));
                        stream4.setContainerExtension(cursor4.getString(17));
                        streams4.add(stream4);
                    } while (cursor4.moveToNext());
                }
                cursor4.close();
                return streams4;
            } catch (SQLiteException e4) {
                return null;
            }
        } else {
            ArrayList<ChannelItem> streams5 = new ArrayList<>();
            String query5;
            if (sort.equals("0")) {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =?";
            } else if (sort.equals("1")) {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "added" + " DESC";
            } else if (sort.equals("3")) {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "name" + " DESC";
            } else if (sort.equals("4")) {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) ASC";
            } else if (sort.equals("5")) {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY cast(" + "num" + " as REAL) DESC";
            } else {
                query5 = "SELECT  * FROM iptv_live_streams WHERE " + "categoryID" + " =? ORDER BY " + "name" + " ASC";
            }
            try {
                Cursor cursor5 = getReadableDatabase().rawQuery(query5, new String[]{categoryId});
                if (cursor5.moveToFirst()) {
                    do {
                        ChannelItem stream5 = new ChannelItem();
                        stream5.setId(Integer.parseInt(cursor5.getString(0)));
                        stream5.setNum(cursor5.getString(1));
                        stream5.setName(cursor5.getString(2));
                        stream5.setStreamType(cursor5.getString(3));
                        stream5.setStreamId(cursor5.getString(4));
                        stream5.setStreamIcon(cursor5.getString(5));
                        stream5.setEpgChannelId(cursor5.getString(6));
                        stream5.setAdded(cursor5.getString(7));
                        stream5.setCategoryId(cursor5.getString(8));
                        stream5.setCustomSid(cursor5.getString(9));
                        stream5.setTvArchive(cursor5.getString(10));
                        stream5.setDirectSource(cursor5.getString(11));
                        stream5.setTvArchiveDuration(cursor5.getString(12));
                        stream5.setTypeName(cursor5.getString(13));
                        stream5.setCategoryName(cursor5.getString(14));
                        stream5.setSeriesNo(cursor5.getString(15));
                        stream5.setLive(cursor5.getString(16));
                        stream5.setContainerExtension(cursor5.getString(17));
                        streams5.add(stream5);
                    } while (cursor5.moveToNext());
                }
                cursor5.close();
                return streams5;
            } catch (SQLiteException e5) {
                return null;
            }
        }
    }

    /**
     * Same count as countStreamsByCategory. Both arguments pass through String.valueOf, so a null
     * argument becomes the text "null".
     */
    public int countStreamsByTypeAndCategory(String categoryId, String streamType) {
        String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE ( stream_type LIKE '%' || ? || '%' OR stream_type LIKE '%radio%' )  AND categoryID=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(streamType), String.valueOf(categoryId)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Counts the rows in a category regardless of type. Example: "-2" counts every uncategorised
     * live stream and "-3" every uncategorised movie.
     */
    public int countStreamsInCategory(String categoryId) {
        String query = "SELECT  COUNT(*) FROM iptv_live_streams WHERE categoryID=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(categoryId)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Finds one stream by category and stream id. When none match it returns a new ChannelItem
     * with nothing set, not null; null signals only SQLiteException. If several rows match, the
     * last one's values end up in the object.
     */
    public ChannelItem getStreamByCategoryAndId(String categoryId, String streamId) {
        String query = "SELECT  * FROM iptv_live_streams WHERE categoryID=? AND stream_id=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(categoryId), String.valueOf(streamId)});
            ChannelItem stream = new ChannelItem();
            if (cursor.moveToFirst()) {
                do {
                    stream.setId(Integer.parseInt(cursor.getString(0)));
                    stream.setNum(cursor.getString(1));
                    stream.setName(cursor.getString(2));
                    stream.setStreamType(cursor.getString(3));
                    stream.setStreamId(cursor.getString(4));
                    stream.setStreamIcon(cursor.getString(5));
                    stream.setEpgChannelId(cursor.getString(6));
                    stream.setAdded(cursor.getString(7));
                    stream.setCategoryId(cursor.getString(8));
                    stream.setCustomSid(cursor.getString(9));
                    stream.setTvArchive(cursor.getString(10));
                    stream.setDirectSource(cursor.getString(11));
                    stream.setTvArchiveDuration(cursor.getString(12));
                    stream.setTypeName(cursor.getString(13));
                    stream.setCategoryName(cursor.getString(14));
                    stream.setSeriesNo(cursor.getString(15));
                    stream.setLive(cursor.getString(16));
                    stream.setContainerExtension(cursor.getString(17));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return stream;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Appends guide entries in one transaction, reusing one ContentValues as the category inserts
     * do. Unlike the stream inserts, values are stored as given, nulls included. Call clearEpg
     * first to replace the guide instead of adding to it.
     */
    public void insertEpg(List<EpgEntry> epgEntries) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = epgEntries.size();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    values.put("title", epgEntries.get(i).getTitle());
                    values.put("start", epgEntries.get(i).getStart());
                    values.put("stop", epgEntries.get(i).getStop());
                    values.put("description", epgEntries.get(i).getDescription());
                    values.put("channel_id", epgEntries.get(i).getChannelId());
                    database.insert("epg", null, values);
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Deletes the guide entries of every channel at once.
     */
    public void clearEpg() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from epg");
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Counts guide rows by loading the whole table and reading getCount; returns 0 on
     * SQLiteException.
     */
    public int countEpg() {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM epg", null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Returns one channel's guide entries. There is no ORDER BY, so this query does not sort them
     * by start. Column 0, the auto id, is skipped, and columns 1 to 5 map to title, start, stop,
     * description and channel_id. Returns an empty list for an unknown channel and null on
     * SQLiteException.
     */
    public ArrayList<EpgEntry> getEpgForChannel(String channelId) {
        ArrayList<EpgEntry> epgEntries = new ArrayList<>();
        String query = "SELECT  * FROM epg WHERE channel_id=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(channelId)});
            if (cursor.moveToFirst()) {
                do {
                    EpgEntry entry = new EpgEntry();
                    entry.setTitle(cursor.getString(1));
                    entry.setStart(cursor.getString(2));
                    entry.setStop(cursor.getString(3));
                    entry.setDescription(cursor.getString(4));
                    entry.setChannelId(cursor.getString(5));
                    epgEntries.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return epgEntries;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Appends a status row without checking for an existing row with the same category and
     * category id; the update methods change only the last such row they find.
     */
    public void insertUpdateStatus(UpdateStatus updateStatus) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("iptv_db_updated_status_state", updateStatus.getState());
            values.put("iptv_db_updated_status_last_updated_date", updateStatus.getLastUpdatedDate());
            values.put("iptv_db_updated_status_category", updateStatus.getCategory());
            values.put("iptv_db_updated_status_category_id", updateStatus.getCategoryId());
            database.insert("iptv_db_update_status", null, values);
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Finds the status row for a category and category id and rewrites only its state, leaving the
     * date alone. Returns false when no row matches or on SQLiteException, so a row must first
     * exist through insertUpdateStatus.
     */
    public boolean updateStatusState(String updateStatusCategory, String updateStatusCategoryId, String newState) {
        try {
            String query = "SELECT rowid FROM iptv_db_update_status WHERE iptv_db_updated_status_category = ? AND iptv_db_updated_status_category_id = ?";
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            String rowId = "";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(updateStatusCategory), String.valueOf(updateStatusCategoryId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rowId = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("iptv_db_update_status_id"))));
                    } while (cursor.moveToNext());
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, "cursor is null", Toast.LENGTH_LONG).show();
            }
            if (!rowId.equals("")) {
                ContentValues values = new ContentValues();
                values.put("iptv_db_updated_status_state", newState);
                database.update("iptv_db_update_status", values, "iptv_db_update_status_id= ?", new String[]{rowId});
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
            return false;
        }
    }

    /**
     * Works like updateStatusState, but sets the state and the last-updated date together in one
     * update.
     */
    public boolean updateStatusStateAndDate(String updateStatusCategory, String updateStatusCategoryId, String newState, String newDate) {
        try {
            String query = "SELECT rowid FROM iptv_db_update_status WHERE iptv_db_updated_status_category = ? AND iptv_db_updated_status_category_id = ?";
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            String rowId = "";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(updateStatusCategory), String.valueOf(updateStatusCategoryId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        rowId = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("iptv_db_update_status_id"))));
                    } while (cursor.moveToNext());
                }
            } else if (this.context != null) {
                Toast.makeText(this.context, "cursor is null", Toast.LENGTH_LONG).show();
            }
            if (!rowId.equals("")) {
                ContentValues values = new ContentValues();
                values.put("iptv_db_updated_status_state", newState);
                values.put("iptv_db_updated_status_last_updated_date", newDate);
                database.update("iptv_db_update_status", values, "iptv_db_update_status_id= ?", new String[]{rowId});
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
            return false;
        }
    }

    /**
     * Counts the status rows of all categories; returns 0 on SQLiteException.
     */
    public int countUpdateStatus() {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM iptv_db_update_status", null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Reads the status for a category and category id; with no match it returns an empty
     * UpdateStatus rather than null. This catch takes every Exception, so a failed parse of the id
     * also yields null, unlike the methods that catch only SQLiteException.
     */
    public UpdateStatus getUpdateStatus(String category, String categoryId) {
        String query = "SELECT * FROM iptv_db_update_status WHERE iptv_db_updated_status_category = ? AND iptv_db_updated_status_category_id = ?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(category), String.valueOf(categoryId)});
            UpdateStatus updateStatus = new UpdateStatus();
            if (cursor.moveToFirst()) {
                do {
                    updateStatus.setId(Integer.parseInt(cursor.getString(0)));
                    updateStatus.setState(cursor.getString(1));
                    updateStatus.setLastUpdatedDate(cursor.getString(2));
                    updateStatus.setCategory(cursor.getString(3));
                    updateStatus.setCategoryId(cursor.getString(4));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return updateStatus;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends a portal address without checking for duplicates; countMagPortal reports how many
     * times a value is already stored.
     */
    public void insertMagPortal(String magPortal) {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("mag_portal", magPortal);
            database.insert("iptv_mag_portal_table", null, values);
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Counts exact matches of the address; 0 means either not stored or a failed query.
     */
    public int countMagPortal(String magPortal) {
        String query = "SELECT  COUNT(*) FROM iptv_mag_portal_table WHERE mag_portal=?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(magPortal)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Returns the last address the cursor yields, column 1 being mag_portal. Returns "" when the
     * table is empty or a query fails.
     */
    public String getMagPortal() {
        String magPortal = "";
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT  * FROM iptv_mag_portal_table", null);
            if (cursor.moveToFirst()) {
                do {
                    magPortal = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return magPortal;
        } catch (SQLiteDatabaseLockedException e) {
            return "";
        } catch (SQLiteException e2) {
            return "";
        }
    }

    /**
     * Drops and recreates the content tables: categories, guide, streams and the portal table. The
     * password, password status and update status tables are not dropped. Because onCreate uses
     * CREATE TABLE IF NOT EXISTS, recreating leaves those tables and their rows untouched. An
     * SQLiteException partway through is only logged, so some tables may be dropped and not
     * recreated.
     */
    public void resetDatabase() {
        try {
            getReadableDatabase();
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("DROP TABLE IF EXISTS iptv_live_category");
            database.execSQL("DROP TABLE IF EXISTS iptv_movie_category");
            database.execSQL("DROP TABLE IF EXISTS epg");
            database.execSQL("DROP TABLE IF EXISTS iptv_live_streams_category");
            database.execSQL("DROP TABLE IF EXISTS iptv_live_streams");
            database.execSQL("DROP TABLE IF EXISTS iptv_vod_streams");
            database.execSQL("DROP TABLE IF EXISTS iptv_mag_portal_table");
            onCreate(database);
            database.close();
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Runs once, when the database file is first created. Every statement uses IF NOT EXISTS,
     * which lets resetDatabase call it again on an existing file. The password tables already
     * include user_id_referred here, so fresh installs never need onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.liveCategoryTableSql);
        db.execSQL(this.movieCategoryTableSql);
        db.execSQL(this.epgTableSql);
        db.execSQL(this.passwordTableSql);
        db.execSQL(this.passwordStatusTableSql);
        db.execSQL(this.liveStreamsCategoryTableSql);
        db.execSQL(this.liveStreamsTableSql);
        db.execSQL(this.vodStreamsTableSql);
        db.execSQL(this.updateStatusTableSql);
        db.execSQL(this.magPortalTableSql);
    }

    /**
     * Called when the stored version is below 3. Example: a version 2 file runs both ALTER
     * statements and ends at version 3, while a version 3 file runs neither. Existing rows get
     * NULL in the new column, so the user id queries here never match them. A future version needs
     * its own oldVersion check, because running these ALTERs again on a version 3 file would fail
     * with a duplicate column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            db.execSQL(this.passwordTableUpgradeSql);
            db.execSQL(this.passwordStatusUpgradeSql);
        }
    }

    /**
     * Returns how many stored live categories have this id; insertLiveStreams treats any count
     * above 0 as a known category. Returns 0 on SQLiteException, which files the stream under
     * "-2".
     */
    private int countLiveCategory(String categoryId) {
        String query = "SELECT  * FROM iptv_live_category WHERE categoryID_live =?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{categoryId});
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Movie counterpart used by insertVodStreams; a result of 0 files the movie under "-3".
     */
    private int countMovieCategory(String categoryId) {
        String query = "SELECT  * FROM iptv_movie_category WHERE categoryID_movie =?";
        try {
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{categoryId});
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }
}
