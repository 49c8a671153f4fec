/*
 * Tests LoginActivity's form and the ServerLoader flow against the local IptvServer stub. Some
 * tests click submit and go through the licence panel set in the "panel_url" preferences; others
 * call ServerLoader.load directly with the activity as both context and listener, without the
 * panel. Replies come from background threads, so waitFor polls the main looper until a toast or a
 * started activity appears.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.UserDao;
import com.normetra.worldtviptvbox.miscelleneious.common.AppConfig;
import com.normetra.worldtviptvbox.model.UserAccount;
import com.normetra.worldtviptvbox.presenter.ServerLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import iptvstub.IptvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = IptvServer.start(0, "stubs/server/iptv-data.txt");
        // The trailing slash stays on the URL; the tests append "panel.php" to it for the panel
        // address.
        serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // AppConfig's flags are static and outlive each test instance, so they are set back after
        // every test.
        AppConfig.multiUserMode = true;
        AppConfig.multiUserLogin = false;
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void setServer(Context context, String url) {
        context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).edit().putString("serverUrlMAG", url).commit();
    }

    private static void fill(LoginActivity activity, String name, String username, String password) {
        activity.nameField.setText(name);
        activity.usernameField.setText(username);
        activity.passwordField.setText(password);
        activity.submitButton.performClick();
    }

    /** Runs the main looper until the background replies have arrived and done() holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // About ten seconds of polling at most; the final assert fails the test if done() still
        // does not hold.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // getTextOfLatestToast gives null before any toast, and text.equals(null) is
                // false, so polling carries on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The next activity started (taken off Robolectric's app-wide list), once one is. */
    private static Intent nextStarted(final LoginActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place; the get below then takes it off, so a later
                // call sees only newer starts.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyFieldShowsItsError() {
        LoginActivity activity = open();
        // Each submit leaves exactly one field empty, in the order name, username, password, and
        // the error lands on that field.
        fill(activity, "", "demo", "demo123");
        assertEquals(activity.getString(R.string.enter_any_name), activity.nameField.getError().toString());
        fill(activity, "Home", "", "demo123");
        assertEquals(activity.getString(R.string.enter_username_error), activity.usernameField.getError().toString());
        fill(activity, "Home", "demo", "");
        assertEquals(activity.getString(R.string.enter_password_error), activity.passwordField.getError().toString());
    }

    @Test
    public void refusedLicenceEndsInCouldNotConnect() throws Exception {
        LoginActivity activity = open();
        // The stub's panel refuses this login, so the flow ends in the could_not_connect toast
        // with nothing started.
        activity.getSharedPreferences("panel_url", Context.MODE_PRIVATE).edit().putString("panel_url", serverUrl + "panel.php").commit();
        fill(activity, "Home", "demo", "demo123");
        waitFor(toast(activity.getString(R.string.could_not_connect)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginStoresAccountAndOpensImportThenDashboard() throws Exception {
        // With multiUserMode off and no streams stored, a successful load opens the import screen.
        AppConfig.multiUserMode = false;
        LoginActivity activity = open();
        setServer(activity, serverUrl);
        new ServerLoader(activity, activity).load("demo", "demo123", new ArrayList<String>());
        assertEquals(ImportStreamsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        Context context = activity.getApplicationContext();
        assertEquals("demo", context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("username", ""));
        // The server is saved without scheme or trailing slash, e.g. "localhost:" plus the port.
        assertEquals("localhost:" + server.getAddress().getPort(), context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("serverUrlMAG", ""));
        // The account is stored under username and server URL, and its id becomes the current user
        // id.
        UserAccount account = new UserDao(context).findUser("demo", serverUrl);
        assertEquals(account.getId(), AccountUtils.getUserId(context));

        // With one live row already stored, the second login opens the dashboard instead of the
        // import screen.
        new IptvDatabaseHelper(context).getWritableDatabase().execSQL("INSERT INTO iptv_live_streams(stream_type) VALUES('live')");
        LoginActivity again = open();
        new ServerLoader(again, again).load("demo", "demo123", new ArrayList<String>());
        assertEquals(NewDashboardActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void storedPortalLoginSavesTheSettingsAndOpensImport() throws Exception {
        LoginActivity activity = open();
        setServer(activity, serverUrl);
        // This overload takes a trailing int; on success it also saves the auto-update setting as
        // the disable string.
        new ServerLoader(activity, activity).load("demo", "demo123", new ArrayList<String>(), 0);
        assertEquals(ImportStreamsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(activity.getString(R.string.disable), activity.getSharedPreferences("multiDNSValid", Context.MODE_PRIVATE)
                .getString("autoupdatechannelsandvod", ""));
    }

    @Test
    public void wrongPasswordShowsInvalidDetails() throws Exception {
        LoginActivity activity = open();
        setServer(activity, serverUrl);
        new ServerLoader(activity, activity).load("demo", "wrong", new ArrayList<String>());
        waitFor(toast(activity.getString(R.string.invalid_details)));
        assertTrue(new UserDao(activity).getAllUsers().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableFirstServerMovesToTheNext() throws Exception {
        // Binding port 0 and closing at once leaves a port nothing listens on, so connections to
        // it are refused.
        ServerSocket socket = new ServerSocket(0);
        String deadUrl = "http://localhost:" + socket.getLocalPort() + "/";
        socket.close();
        LoginActivity activity = open();
        activity.getSharedPreferences("panel_url", Context.MODE_PRIVATE).edit().putString("panel_url", deadUrl + "panel.php").commit();
        // Submitting sets the login; the licence panel (unreachable here) refuses, so the servers are given below.
        fill(activity, "Home", "demo", "demo123");
        // The dead URL is the saved server, while the working one is appended to the list handed
        // to load, so the loader must move on to it.
        setServer(activity, deadUrl);
        activity.serverUrls.add(serverUrl);
        new ServerLoader(activity, activity).load("demo", "demo123", activity.serverUrls);
        assertEquals(MultiUserActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The account is saved with the form's name and the server that answered, not the dead
        // one.
        assertTrue(new UserDao(activity).userExists("Home", "demo", "demo123", serverUrl));
    }
}
