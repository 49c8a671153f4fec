/*
 * Drives ImportStreamsActivity end to end against the local IptvServer stub serving a data file,
 * with the server URL and the login placed in shared preferences before each activity is built.
 * Each run polls the main looper until the import screen finishes, then checks what
 * IptvDatabaseHelper holds and which activity was started next. The menu tests use a
 * SettingsActivity as the host for the AppUtils reload and logout calls.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import iptvstub.IptvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportStreamsActivityTest {
    private HttpServer server;
    private Application app;
    private IptvDatabaseHelper store;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back from the
        // server's address.
        server = IptvServer.start(0, "stubs/server/iptv-data.txt");
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).edit()
                .putString("serverUrlMAG", "http://localhost:" + server.getAddress().getPort()).commit();
        // The stub accepts this password; "wrong" is refused, as the second test relies on.
        login("demo123");
        store = new IptvDatabaseHelper(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void login(String password) {
        app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit()
                .putString("username", "demo").putString("password", password).commit();
    }

    /** Runs the import screen until it finishes and returns the activity it opened. */
    private Intent runImport(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ImportStreamsActivity.class, intent).setup().get();
        // At most 400 rounds of 25 ms, about ten seconds: sleeping gives the background requests
        // time, and idling delivers their main-thread callbacks.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if the activity started nothing, which the refused-account test expects; a
        // run that never finishes returns whatever was started, without failing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void importStoresListsAndGuideThenOpensDashboard() throws Exception {
        Intent next = runImport(new Intent(app, ImportStreamsActivity.class));
        assertEquals(NewDashboardActivity.class.getName(), next.getComponent().getClassName());
        // Two categories come from the server for each kind, with three live and three movie
        // streams.
        assertEquals(2, store.getLiveCategories().size());
        assertEquals(2, store.getTopMovieCategories().size());
        assertEquals(3, store.countStreamsByType("live"));
        assertEquals(3, store.countStreamsByType("movie"));
        // streams of categories the server did not list are filed under -2 (live) and -3 (movies)
        assertEquals("Extra One", store.getStreamsByCategory("-2", "live").get(0).getName());
        assertEquals("Lost Reel", store.getStreamsByCategory("-3", "movie").get(0).getName());
        // the catch-up list holds the two channels with an archive and a guide id
        assertEquals(2, store.getTvArchiveStreams("0").size());
        assertEquals(3, store.countEpg());
        assertEquals("World Report", store.getEpgForChannel("news.one").get(1).getTitle());
        // One status row per list, channels and epg, both under category id "-1", so two rows in
        // all.
        assertEquals("completed", store.getUpdateStatus("channels", "-1").getState());
        assertEquals("completed", store.getUpdateStatus("epg", "-1").getState());
        assertEquals(2, store.countUpdateStatus());
    }

    @Test
    public void refusedAccountShowsCouldNotConnectAndStoresNothing() throws Exception {
        login("wrong");
        // The refused login leaves no started activity, a could_not_connect toast, and no streams
        // or guide rows.
        assertNull(runImport(new Intent(app, ImportStreamsActivity.class)));
        assertEquals(app.getString(R.string.could_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.countLiveStreams());
        assertEquals(0, store.countEpg());
    }

    @Test
    public void menuReloadsReplaceListsAndGuideWithoutDuplicates() throws Exception {
        runImport(new Intent(app, ImportStreamsActivity.class));
        Activity menu = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The reload empties the stream rows at once and starts the import screen, whose intent is
        // run next.
        AppUtils.reloadChannelsAndVod(menu);
        assertEquals(0, store.countLiveStreams());
        runImport(shadowOf(menu).getNextStartedActivity());
        // 6 = three live plus three movie streams, the same as after the first import, so the
        // reload replaced the rows.
        assertEquals(6, store.countLiveStreams());
        assertEquals(3, store.countEpg());
        // Reloading the guide clears only the guide; the six stream rows stay, as checked below.
        AppUtils.reloadTvGuide(menu);
        assertEquals(0, store.countEpg());
        assertEquals(NewDashboardActivity.class.getName(), runImport(shadowOf(menu).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(3, store.countEpg());
        assertEquals(6, store.countLiveStreams());
        assertEquals(2, store.getLiveCategories().size());
        // a reload updates the status rows instead of adding new ones
        assertEquals(2, store.countUpdateStatus());
    }

    @Test
    public void logoutClearsSavedLoginAndOpensLoginScreen() throws Exception {
        Activity menu = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logging out clears the saved username and starts LoginActivity.
        AppUtils.logoutUser(menu);
        assertEquals("", app.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("username", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
