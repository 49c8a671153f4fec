/*
 * Robolectric tests for the VOD player. setUp fills the shared PlaylistHolder with two mp4 movies,
 * numbered 1 and 2 with stream ids 7 and 8, and open() starts movie 1 after setting the app's
 * first-install time a given number of days back. Progress saved in ResumeStore for stream 7 makes
 * the activity ask whether to resume, and stopping the activity saves the current position under
 * the current user's id. The install age decides whether playback runs: at 1 day it plays, at 30
 * days the status view shows and the player stays hidden.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.ResumeStore;
import com.normetra.worldtviptvbox.model.ChannelItem;
import com.normetra.worldtviptvbox.model.PlaylistHolder;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerVOD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerVODActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shares the test context, so it reads the same resume data the activity writes.
     */
    private final ResumeStore store = new ResumeStore(context);

    @Before
    public void setUp() {
        // Cleared first so the shared instance holds exactly these two movies, whatever an earlier
        // test left in it.
        PlaylistHolder.getInstance().getPlaylist().clear();
        for (int num = 1; num <= 2; num++) {
            ChannelItem movie = new ChannelItem();
            movie.setNum(String.valueOf(num));
            movie.setName("Movie");
            // 6 + num gives stream "7" for movie 1 and "8" for movie 2, the ids the resume asserts
            // use.
            movie.setStreamId(String.valueOf(6 + num));
            movie.setContainerExtension("mp4");
            PlaylistHolder.getInstance().getPlaylist().add(movie);
        }
    }

    /** Opens movie 1 (stream 7; movie 2 is stream 8) on an app installed daysAgo days ago. */
    private ActivityController<NSTIJKPlayerVODActivity> open(int daysAgo) {
        // Set before the activity is built, so the install age it reads is daysAgo days, e.g. 30
        // days back for the closed-gate test.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo);
        Intent intent = new Intent(context, NSTIJKPlayerVODActivity.class).putExtra("VIDEO_NUM", 1).putExtra("OPENED_STREAM_ID", 7);
        ActivityController<NSTIJKPlayerVODActivity> controller = Robolectric.buildActivity(NSTIJKPlayerVODActivity.class, intent).setup();
        // Runs the posted prepared callback, so the activity has either started playing or shown
        // its resume dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private NSTIJKPlayerVOD player(ActivityController<NSTIJKPlayerVODActivity> controller) {
        return controller.get().findViewById(R.id.video_view);
    }

    @Test
    public void storedProgressOffersResumeAndStopSavesTheNewPosition() {
        // With 5000 ms stored for stream "7", the dialog must be showing and playback held until a
        // button is chosen.
        store.savePosition("7", "movie", false, 5000);
        ActivityController<NSTIJKPlayerVODActivity> controller = open(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(player(controller).isPlaying());

        dialog.findViewById(R.id.bt_resume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(controller).isPlaying());
        assertEquals(5000, player(controller).getCurrentPosition());

        player(controller).seekTo(9000);
        // Driving pause then stop is what makes the activity write the 9000 ms position back under
        // the current user.
        controller.pause().stop();
        assertEquals(9000, store.getProgress("7", AccountUtils.getUserId(context)));
    }

    @Test
    public void startOverPlaysFromTheBeginning() {
        store.savePosition("7", "movie", false, 5000);
        ActivityController<NSTIJKPlayerVODActivity> controller = open(1);
        // Start over must ignore the stored 5000 ms and play from 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_start_over).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(controller).isPlaying());
        assertEquals(0, player(controller).getCurrentPosition());
    }

    @Test
    public void withoutStoredProgressPlaysAtOnce() {
        ActivityController<NSTIJKPlayerVODActivity> controller = open(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player(controller).isPlaying());
    }

    /** Clicks a control; the first click only shows the hidden controls. */
    private static void press(ActivityController<NSTIJKPlayerVODActivity> controller, int id) {
        // When the controls are hidden, the first click only reveals them, so the button is
        // clicked once more to act.
        if (controller.get().findViewById(R.id.controls).getVisibility() != View.VISIBLE) {
            controller.get().findViewById(id).performClick();
        }
        controller.get().findViewById(id).performClick();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stopAfterNextSavesThePositionOfTheNextMovie() {
        ActivityController<NSTIJKPlayerVODActivity> controller = open(1);
        press(controller, R.id.exo_next);
        idleFor(1500);
        assertTrue(player(controller).isPlaying());
        player(controller).seekTo(9000);
        controller.pause().stop();
        assertEquals(9000, store.getProgress("8", AccountUtils.getUserId(context)));
        assertEquals(0, store.getProgress("7", AccountUtils.getUserId(context)));
    }

    @Test
    public void fastForwardWithinThreeSecondsOfASeekAddsOnlyItsOwnStep() {
        ActivityController<NSTIJKPlayerVODActivity> controller = open(1);
        player(controller).seekTo(30000);
        press(controller, R.id.exo_ffwd);
        idleFor(1000);
        assertEquals(40000, player(controller).getCurrentPosition());
        idleFor(2500);
        press(controller, R.id.exo_ffwd);
        idleFor(1000);
        assertEquals(50000, player(controller).getCurrentPosition());
        assertEquals("+20s", ((TextView) controller.get().findViewById(R.id.tv_seek_overlay)).getText().toString());
    }

    @Test
    public void destroyEndsTheClockThread() throws Exception {
        // No OPENED_STREAM_ID extra here; the clock thread must still start and then end on
        // destroy.
        NSTIJKPlayerArchiveActivityTest.assertClockThreadEndsWithThePlayer(NSTIJKPlayerVODActivity.class,
                new Intent(context, NSTIJKPlayerVODActivity.class).putExtra("VIDEO_NUM", 1));
    }

    @Test
    public void closedGateShowsTheStatusAndPlaysNothing() {
        // Stored progress exists, yet at 30 days no resume dialog may appear.
        store.savePosition("7", "movie", false, 5000);
        ActivityController<NSTIJKPlayerVODActivity> controller = open(30);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.app_video_status).getVisibility());
        assertEquals(View.GONE, player(controller).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player(controller).isPlaying());
    }
}
