/*
 * Exercises IptvDatabaseHelper on the Robolectric application context. setUp seeds live category
 * "1" with two live rows and one radio row, and movie category "10" with two movie rows; each test
 * then reads these back through the helper's queries. The sort test writes a sort code into the
 * "sortOrder" preferences before each query, so the helper is expected to read that preference at
 * query time. The assertions assume each test starts from an empty database.
 */
package com.normetra.worldtviptvbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.normetra.worldtviptvbox.model.ChannelItem;
import com.normetra.worldtviptvbox.model.api.LiveCategory;
import com.normetra.worldtviptvbox.model.api.LiveStream;
import com.normetra.worldtviptvbox.model.api.MovieCategory;
import com.normetra.worldtviptvbox.model.api.VodStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IptvDatabaseHelperTest {
    private Context context;
    private IptvDatabaseHelper store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new IptvDatabaseHelper(context);
        LiveCategory liveCategory = new LiveCategory();
        liveCategory.setCategoryId("1");
        liveCategory.setCategoryName("News");
        liveCategory.setParentId(0);
        store.insertLiveCategories(Arrays.asList(liveCategory));
        MovieCategory movieCategory = new MovieCategory();
        movieCategory.setCategoryId("10");
        movieCategory.setCategoryName("Action");
        movieCategory.setParentId(0);
        store.insertMovieCategories(Arrays.asList(movieCategory));
        // stored order: Bravo (num 10, oldest), Alpha (num 9, newest), Charlie (num 2)
        store.insertLiveStreams(Arrays.asList(live("Bravo", 10, "100", "live"), live("Alpha", 9, "300", "live"),
                live("Charlie", 2, "200", "radio_streams")));
        // Zed gets num 1 and Ace num 2, so name order and number order are opposite and the movie
        // assertions can tell the sort codes apart.
        List<VodStream> vod = new ArrayList<>();
        for (int num = 1; num <= 2; num++) {
            VodStream stream = new VodStream();
            stream.setName(num == 1 ? "Zed" : "Ace");
            stream.setNum(num);
            stream.setStreamType("movie");
            stream.setCategoryId("10");
            vod.add(stream);
        }
        store.insertVodStreams(vod);
    }

    private static LiveStream live(String name, int num, String added, String type) {
        LiveStream stream = new LiveStream();
        stream.setName(name);
        stream.setNum(num);
        stream.setAdded(added);
        stream.setStreamType(type);
        stream.setCategoryId("1");
        return stream;
    }

    /**
     * commit() writes synchronously, so the code is saved before getSortedStreams reads it; the
     * key picks the live or the movie setting.
     */
    private List<String> sorted(String key, String code, String category, String type) {
        context.getSharedPreferences("sortOrder", Context.MODE_PRIVATE).edit().putString(key, code).commit();
        List<String> names = new ArrayList<>();
        for (ChannelItem item : store.getSortedStreams(category, type)) names.add(item.getName());
        return names;
    }

    @Test
    public void sortedStreamsFollowTheSavedSortCode() {
        // With the live type, Charlie's radio row is returned too. Code 0 keeps insert order; 1
        // orders by added, highest first (300, 200, 100); 2 is name A to Z; 3 is name Z to A.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), sorted("liveSort", "0", "0", "live"));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), sorted("liveSort", "1", "0", "live"));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), sorted("liveSort", "2", "0", "live"));
        // Category "1" gives the same three rows as "0" here, since every live row is in category
        // 1.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), sorted("liveSort", "3", "1", "live"));
        // numbers sort as numbers: 2, 9, 10
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), sorted("liveSort", "4", "1", "live"));
        // Code 5 is number, highest first: 10, 9, 2.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), sorted("liveSort", "5", "1", "live"));
        assertEquals(Arrays.asList("Ace", "Zed"), sorted("movieSort", "2", "0", "movie"));
        assertEquals(Arrays.asList("Zed", "Ace"), sorted("movieSort", "3", "0", "movie"));
        // Code 9 is not one of the codes used above and still yields Zed then Ace, which is the
        // insert order.
        assertEquals(Arrays.asList("Zed", "Ace"), sorted("movieSort", "9", "0", "movie"));
    }

    @Test
    public void countsByTypeAndCategory() {
        // 5 = three live and radio rows plus the two movie rows, so movies are counted in the same
        // total.
        assertEquals(5, store.countLiveStreams());
        assertEquals(2, store.countStreamsByType("live"));
        assertEquals(2, store.countStreamsByType("movie"));
        assertEquals(1, store.countStreamsByType("radio_streams"));
        // radio rows count with the live ones of their category
        assertEquals(3, store.countStreamsByCategory("1", "live"));
        assertEquals(2, store.countStreamsInCategory("10"));
        // Two rows remain afterwards, the movies, so only the three live and radio rows are
        // removed.
        store.deleteLiveStreams();
        assertEquals(2, store.countLiveStreams());
    }

    @Test
    public void passwordAndHiddenFlagUpdatesNeedAnExistingRow() {
        // No row exists yet, so the update reports false instead of inserting one.
        assertFalse(store.updatePassword("parental", "1234", 5));
        UserPassword password = new UserPassword();
        password.setUserDetail("parental");
        password.setPassword("0000");
        password.setUserIdReferred(5);
        store.insertPassword(password);
        // The row is matched on user detail and account id together: id 6 misses, id 5 hits.
        assertFalse(store.updatePassword("parental", "1234", 6));
        assertTrue(store.updatePassword("parental", "1234", 5));
        assertEquals("1234", store.getPasswordsByUser(5).get(0).getPassword());

        // The hidden-flag update follows the same rule: false until a row with these keys has been
        // inserted.
        assertFalse(store.updatePasswordStatus("parental", "1", "1", 5));
        HiddenCategory hidden = new HiddenCategory();
        hidden.setUserDetail("parental");
        hidden.setCategoryId("1");
        hidden.setStatus("0");
        hidden.setUserIdReferred(5);
        store.insertPasswordStatus(hidden);
        assertTrue(store.updatePasswordStatus("parental", "1", "1", 5));
        assertEquals("1", store.getPasswordStatus("parental", "1", 5).getStatus());
        assertEquals(1, store.countPasswordStatuses(5));
        // Removing an account's passwords also removes its hidden-flag rows, as the count of 0
        // below shows.
        store.deletePasswordsForUser(5);
        assertEquals(0, store.getPasswordsByUser(5).size());
        assertEquals(0, store.countPasswordStatuses(5));
    }

    @Test
    public void updateStatusPortalAndResetKeepingPasswords() {
        assertFalse(store.updateStatusState("channels", "1", "completed"));
        UpdateStatus status = new UpdateStatus();
        status.setCategory("channels");
        status.setCategoryId("1");
        status.setState("pending");
        store.insertUpdateStatus(status);
        // The state and the date string are stored verbatim and read back unchanged.
        assertTrue(store.updateStatusStateAndDate("channels", "1", "completed", "2026-01-02 03:04:05"));
        assertEquals("2026-01-02 03:04:05", store.getUpdateStatus("channels", "1").getLastUpdatedDate());

        // After two inserts the first portal is still counted once, while getMagPortal returns the
        // second.
        store.insertMagPortal("http://localhost:1");
        store.insertMagPortal("http://localhost:2");
        assertEquals(1, store.countMagPortal("http://localhost:1"));
        assertEquals("http://localhost:2", store.getMagPortal());

        UserPassword password = new UserPassword();
        password.setUserDetail("parental");
        password.setPassword("0000");
        password.setUserIdReferred(5);
        store.insertPassword(password);
        // Reset empties streams and the portal (getMagPortal then gives ""), but keeps password
        // rows and the update-status rows with their state.
        store.resetDatabase();
        assertEquals(0, store.countLiveStreams());
        assertEquals("", store.getMagPortal());
        assertEquals(1, store.getPasswordsByUser(5).size());
        assertEquals("completed", store.getUpdateStatus("channels", "1").getState());
    }

    @Test
    public void upgradeAddsTheAccountColumnOnlyToOlderTables() {
        // getWritableDatabase builds the current schema; upgrading 3 to 4 must not fail on tables
        // that already hold user_id_referred.
        SQLiteDatabase db = store.getWritableDatabase();
        // An install at version 3 already has the column.
        store.onUpgrade(db, 3, 4);
        // Both tables are recreated in their shape before the account column, so the 2 to 3
        // upgrade has something to add.
        db.execSQL("DROP TABLE iptv_password_table");
        db.execSQL("CREATE TABLE iptv_password_table(id_password INTEGER PRIMARY KEY,user_detail TEXT,password TEXT)");
        db.execSQL("DROP TABLE iptv_password_status_table");
        db.execSQL("CREATE TABLE iptv_password_status_table(id_password_status INTEGER PRIMARY KEY,password_status_cat_id TEXT,password_user_detail TEXT,password_status TEXT)");
        store.onUpgrade(db, 2, 3);
        // getColumnIndex returns -1 for an absent column, so these pass only if the upgrade added
        // it to both tables.
        assertNotEquals(-1, db.rawQuery("SELECT * FROM iptv_password_table", null).getColumnIndex("user_id_referred"));
        assertNotEquals(-1, db.rawQuery("SELECT * FROM iptv_password_status_table", null).getColumnIndex("user_id_referred"));
    }
}
