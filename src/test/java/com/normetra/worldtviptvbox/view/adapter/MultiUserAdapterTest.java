/*
 * Robolectric tests of the saved-accounts list in MultiUserActivity. Each test starts a local HTTP
 * server on a free port, serving canned IPTV data read from a text file. It points the "panel_url"
 * preference at that server and saves two accounts, "Home" and "Kids", all before the activity
 * opens. Row taps contact the panel, and the helpers pump the main looper until the expected toast
 * or started activity shows up. Login tests then drive LoginRequester with the list's adapter.
 * Delete tests check which stores lose an account's rows, and that removing the last account opens
 * LoginActivity.
 */
package com.normetra.worldtviptvbox.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.ResumeStore;
import com.normetra.worldtviptvbox.database.UserDao;
import com.normetra.worldtviptvbox.database.UserPassword;
import com.normetra.worldtviptvbox.model.UserAccount;
import com.normetra.worldtviptvbox.presenter.LoginRequester;
import com.normetra.worldtviptvbox.view.activity.ImportStreamsActivity;
import com.normetra.worldtviptvbox.view.activity.LoginActivity;
import com.normetra.worldtviptvbox.view.activity.MultiUserActivity;
import com.normetra.worldtviptvbox.view.activity.NewDashboardActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import iptvstub.IptvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiUserAdapterTest {
    /**
     * Started fresh in setUp and stopped in tearDown; one test also stops it mid-test to make the
     * server unreachable.
     */
    private HttpServer server;
    private String serverUrl;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the real port must be read back from
        // getAddress on the next line.
        server = IptvServer.start(0, "stubs/server/iptv-data.txt");
        serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // commit writes synchronously, so the panel URL is stored before any activity in the test
        // reads it.
        context.getSharedPreferences("panel_url", Context.MODE_PRIVATE).edit().putString("panel_url", serverUrl + "panel.php").commit();
        // Inserted before "Kids", which is why "Home" is row 0 and "Kids" row 1 in every test
        // below.
        new UserDao(context).insertUser("Home", "demo", "demo123", serverUrl);
        new UserDao(context).insertUser("Kids", "family", "family123", serverUrl);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static MultiUserActivity open() {
        // setup runs the activity through create, start and resume. Idling the main looper then
        // runs whatever the activity posted on the way, so rows exist before a test reads them.
        MultiUserActivity activity = Robolectric.buildActivity(MultiUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(MultiUserActivity activity, int position) {
        // getChildAt indexes laid-out child views, which matches adapter position only while every
        // row is on screen and unscrolled, as with two rows here.
        return ((RecyclerView) activity.findViewById(R.id.rv_multiuser)).getChildAt(position);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 400 times with 25 ms sleeps, about 10 s in all. After each sleep the main
        // looper is idled so callbacks posted from network threads can run. A condition that
        // already holds returns without sleeping.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // done is called once more here; a check that consumes state on each call has to remember
        // its first success, as startedActivity does.
        assertTrue(done.call());
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Comparing from the expected text keeps this false, not failing, while no toast
                // has been shown and the latest text is null.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps the row: the refusing licence panel ends it in "could not connect". */
    private void tap(MultiUserActivity activity, int position) throws Exception {
        // The click goes to the rl_outer child, the view that carries the row's click handler, not
        // to the row view itself.
        row(activity, position).findViewById(R.id.rl_outer).performClick();
        waitForToast(activity.getString(R.string.could_not_connect));
        // Clearing toasts stops a later wait for the same text from matching this one.
        ShadowToast.reset();
    }

    private static String startedActivity(final MultiUserActivity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, and waitFor calls the check once
        // more after the loop. Without this one-slot array, that final call would get null and
        // fail even though an activity was started.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        // The full class name, for comparison with SomeActivity.class.getName().
        return started[0].getComponent().getClassName();
    }

    @Test
    public void rowsShowSavedAccounts() {
        MultiUserActivity activity = open();
        // Two children means both saved accounts were laid out as rows.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_multiuser)).getChildCount());
        assertEquals("Home", ((TextView) row(activity, 0).findViewById(R.id.tv_movie_category_name)).getText().toString());
        assertEquals("Kids", ((TextView) row(activity, 1).findViewById(R.id.tv_movie_category_name)).getText().toString());
    }

    @Test
    public void tapEndsInCouldNotConnectFromRefusingPanel() throws Exception {
        MultiUserActivity activity = open();
        tap(activity, 0);
        // tap already waited for the could-not-connect toast; this adds that no screen was opened
        // after it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void incompleteLicenceReplyIsReported() throws Exception {
        // The player API's reply to a request without an account has no "status".
        context.getSharedPreferences("panel_url", Context.MODE_PRIVATE).edit().putString("panel_url", serverUrl + "player_api.php").commit();
        // With panel_url now pointing at player_api.php, the tap still has to end in the
        // could-not-connect toast that tap waits for.
        MultiUserActivity activity = open();
        tap(activity, 0);
        // Whatever dialog the tap showed must have been closed by the time the reply was handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginAtRowServerOpensImportThenDashboardAndSavesSelection() throws Exception {
        MultiUserActivity activity = open();
        tap(activity, 1);
        // The adapter is passed as LoginRequester's first argument, and the login goes to the
        // server URL saved with the tapped row.
        new LoginRequester((MultiUserAdapter) ((RecyclerView) activity.findViewById(R.id.rv_multiuser)).getAdapter(), activity).login("family", "family123");
        assertEquals(ImportStreamsActivity.class.getName(), startedActivity(activity));
        // The selection is saved in three places: the account name, the server URL, and the user
        // id that AccountUtils reports, which must equal the database id of the "Kids" row.
        assertEquals("Kids", context.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE).getString("name", ""));
        assertEquals(serverUrl, context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("serverUrl", ""));
        assertEquals(new UserDao(context).findUser("Kids", "family", "family123", serverUrl).getId(), AccountUtils.getUserId(context));

        MultiUserActivity again = open();
        tap(again, 1);
        new LoginRequester((MultiUserAdapter) ((RecyclerView) again.findViewById(R.id.rv_multiuser)).getAdapter(), again).login("family", "family123");
        assertEquals(NewDashboardActivity.class.getName(), startedActivity(again));
    }

    @Test
    public void wrongPasswordOrUnreachableServerIsReported() throws Exception {
        MultiUserActivity activity = open();
        tap(activity, 0);
        MultiUserAdapter adapter = (MultiUserAdapter) ((RecyclerView) activity.findViewById(R.id.rv_multiuser)).getAdapter();
        new LoginRequester(adapter, activity).login("demo", "wrong");
        waitForToast(activity.getString(R.string.invalid_details));
        // A delay of 0 stops the server at once, so the next login's connection fails.
        server.stop(0);
        new LoginRequester(adapter, activity).login("demo", "demo123");
        waitForToast(activity.getString(R.string.could_not_connect));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void confirmDelete() {
        // Takes the application's latest popup window; it must be showing, then its
        // bt_start_recording button is clicked to confirm.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.bt_start_recording).performClick();
        // Idling runs the work the confirm click posted, so the asserts after it see the deletion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteButtonRemovesAccountAndItsData() {
        // Setup for the delete test: "Home" is made current while resume, password and category
        // rows are written for its id. savePosition takes no user id, so the position is stored
        // for the current account.
        int id = new UserDao(context).findUser("Home", "demo", "demo123", serverUrl).getId();
        AccountUtils.saveAccount(new UserDao(context).findUser("Home", "demo", "demo123", serverUrl), context);
        new ResumeStore(context).savePosition("201", "movie", false, 5000);
        UserPassword password = new UserPassword();
        password.setUserIdReferred(id);
        new IptvDatabaseHelper(context).insertPassword(password);
        // The category row is linked to "Home" only through user_id_referred, and the final count
        // expects the whole table empty after the delete.
        new CategoryDatabase(context).getWritableDatabase().execSQL("INSERT INTO account_category(category_id,user_id_referred) VALUES('1','" + id + "')");
        // Another account is the current one: the deleted row's own data goes.
        AccountUtils.saveAccount(new UserDao(context).findUser("Kids", "family", "family123", serverUrl), context);

        MultiUserActivity activity = open();
        // Row 0 is "Home", whose delete button opens the confirmation popup.
        row(activity, 0).findViewById(R.id.delete).performClick();
        confirmDelete();
        assertEquals(1, new UserDao(context).getAllUsers().size());
        assertEquals("Kids", new UserDao(context).getAllUsers().get(0).getName());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_multiuser)).getAdapter().getItemCount());
        // 0 here means the resume entry for stream "201" under the deleted id is gone.
        assertEquals(0, new ResumeStore(context).getProgress("201", id));
        assertTrue(new IptvDatabaseHelper(context).getPasswordsByUser(id).isEmpty());
        assertEquals(0, new CategoryDatabase(context).getReadableDatabase().rawQuery("SELECT * FROM account_category", null).getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressMenuDeletesAndLastOneOpensLogin() {
        UserAccount kids = new UserDao(context).findUser("Kids", "family", "family123", serverUrl);
        // "Kids" is current, so the resume position written next belongs to its id.
        AccountUtils.saveAccount(kids, context);
        new ResumeStore(context).savePosition("201", "movie", false, 5000);
        MultiUserActivity activity = open();
        // Row 0 is used twice because the list shrinks. Pass 0 removes "Home", and "Kids" keeps
        // its 5000 ms; pass 1 removes "Kids", the current account, and its progress drops to 0.
        for (int i = 0; i < 2; i++) {
            row(activity, 0).findViewById(R.id.rl_outer).performLongClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 0);
            confirmDelete();
            // Deleting Home keeps the data of Kids, the current account; deleting Kids clears it.
            assertEquals(i == 0 ? 5000 : 0, new ResumeStore(context).getProgress("201", kids.getId()));
        }
        assertTrue(new UserDao(context).getAllUsers().isEmpty());
        // With no accounts left, the list starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
