/*
 * Robolectric tests for the archive player activity. Each test opens stream 42, number 7, titled
 * "News", with start "2024-05-01:20-00" and stop "60", and with account details and allowed format
 * "ts" saved in preferences. Its NSTIJKPlayerVOD view drives an IjkMediaPlayer that decodes
 * nothing: prepared is reported through a main-looper post, and position changes only by seekTo.
 * Tests therefore move the paused main looper's clock with idleFor to fire delayed seeks and
 * reloads. A static helper, also used by the recording and VOD tests, finds the activity's clock
 * thread through stack traces and checks that it ends on destroy.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerVOD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerArchiveActivityTest {
    private NSTIJKPlayerArchiveActivity activity;
    /**
     * The video view from the layout; tests read isPlaying and getCurrentPosition from it.
     */
    private NSTIJKPlayerVOD player;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The username, password and server address here, together with allowedFormat, make up the
        // timeshift URL checked in the first test.
        context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().putString("username", "anna")
                .putString("password", "secret").putString("serverUrl", "localhost:8080").apply();
        context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE).edit().putString("allowedFormat", "ts").apply();
        Intent intent = new Intent(context, NSTIJKPlayerArchiveActivity.class).putExtra("OPENED_STREAM_ID", 42)
                .putExtra("VIDEO_NUM", 7).putExtra("VIDEO_TITLE", "News")
                .putExtra("STREAM_START_TIME", "2024-05-01:20-00").putExtra("STREAM_STOP_TIME", "60");
        activity = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, intent).setup().get();
        player = activity.findViewById(R.id.video_view);
        // Runs the posted prepared callback, so every test starts with the player already playing.
        idleFor(0);
    }

    @Test
    public void playsTheTimeshiftUrlOfTheAccountAndExtras() {
        assertTrue(player.isPlaying());
        assertEquals("7 - News", ((TextView) activity.findViewById(R.id.app_video_title)).getText().toString());
        click(R.id.exo_info);
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().startsWith("http://localhost:8080/timeshift/anna/secret/60/2024-05-01:20-00/42.ts\n"));
    }

    @Test
    public void pauseAndPlayButtonsDriveThePlayer() {
        click(R.id.exo_pause);
        // Pausing also has to bring up the play button, which the next click uses to resume.
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_play).getVisibility());
        click(R.id.exo_play);
        assertTrue(player.isPlaying());
    }

    @Test
    public void fastForwardSeeksASecondAfterThePressAndRewindStopsAtZero() {
        player.seekTo(30000);
        click(R.id.exo_ffwd);
        idleFor(800);
        assertEquals(30000, player.getCurrentPosition());
        idleFor(300);
        assertEquals(40000, player.getCurrentPosition());
        // A press 2.5 s after that seek moves on by its own 10 s; the overlay counts both.
        idleFor(2500);
        click(R.id.exo_ffwd);
        idleFor(1000);
        assertEquals(50000, player.getCurrentPosition());
        assertEquals("+20s", ((TextView) activity.findViewById(R.id.tv_seek_overlay)).getText().toString());
        idleFor(3100);
        player.seekTo(5000);
        click(R.id.exo_rew);
        idleFor(1100);
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void decoderSwitchStoresTheChoiceAndReloadsAtTheSavedPosition() {
        player.seekTo(20000);
        // The switch must store the hardware_decoder string and reload the stream. Playback stops
        // until the posted prepared callback runs, then resumes at the 20000 ms saved before the
        // reload.
        click(R.id.exo_decoder_sw);
        assertEquals(activity.getString(R.string.hardware_decoder), activity.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE)
                .getString("pref.using_media_codec", ""));
        assertFalse(player.isPlaying());
        idleFor(0);
        assertTrue(player.isPlaying());
        assertEquals(20000, player.getCurrentPosition());
    }

    @Test
    public void decoderButtonNamesTheSavedDecoderTheViewUses() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_decoder_sw).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_decoder_hw).getVisibility());
        // Without a saved choice the view shows the sw button and gives the player a "mediacodec"
        // option of 0.
        assertEquals(0L, mediacodec());
        activity.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE).edit()
                .putString("pref.using_media_codec", activity.getString(R.string.hardware_decoder)).apply();
        // The activity is rebuilt with the same intent, so only the saved hardware_decoder choice
        // differs; it must show the hw button and set the option to 1.
        activity = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, activity.getIntent()).setup().get();
        player = activity.findViewById(R.id.video_view);
        idleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_decoder_hw).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_decoder_sw).getVisibility());
        assertEquals(1L, mediacodec());
    }

    @Test
    public void destroyEndsTheClockThread() throws Exception {
        assertClockThreadEndsWithThePlayer(NSTIJKPlayerArchiveActivity.class, activity.getIntent());
    }

    /** Opens the player, closes it, and checks that the clock thread it started has ended. */
    static void assertClockThreadEndsWithThePlayer(Class<? extends Activity> playerActivity, Intent intent) throws Exception {
        // Threads already running, such as the clock of the activity built in setUp, are recorded
        // first and removed from later scans. Only a thread started by this build is counted.
        Set<Thread> before = clockThreads(playerActivity);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(playerActivity, intent).setup();
        Set<Thread> started = new HashSet<>();
        // Waits at most 80 × 25 ms, about 2 s, for a new clock thread; exactly one must appear.
        for (int i = 0; i < 80 && started.isEmpty(); i++) {
            Thread.sleep(25);
            started = clockThreads(playerActivity);
            started.removeAll(before);
        }
        assertEquals(1, started.size());
        controller.destroy();
        Thread clock = started.iterator().next();
        // Gives the thread up to 2 s after destroy to finish before checking that it is dead.
        clock.join(2000);
        assertFalse(clock.isAlive());
    }

    private static Set<Thread> clockThreads(Class<?> playerActivity) {
        Set<Thread> threads = new HashSet<>();
        // A thread matches if any frame of its current stack is in a nested class of the activity
        // whose name starts with "Clock". A thread counts once even if several frames match, since
        // the result is a set.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(playerActivity.getName() + "$Clock")) {
                    threads.add(thread.getKey());
                }
            }
        }
        return threads;
    }

    // The "mediacodec" option the view gave its IjkMediaPlayer stand-in.
    private long mediacodec() throws ReflectiveOperationException {
        // Reads the view's private "player" field and then that player's "options" map.
        Field field = NSTIJKPlayerVOD.class.getDeclaredField("player");
        field.setAccessible(true);
        Object ijkPlayer = field.get(player);
        Field options = ijkPlayer.getClass().getDeclaredField("options");
        options.setAccessible(true);
        // setOption stores keys as category, colon, name, so player category 4 and "mediacodec"
        // give "4:mediacodec". The view must have set the option for the unboxing here to work.
        return (Long) ((Map<?, ?>) options.get(ijkPlayer)).get("4:mediacodec");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void idleFor(long ms) {
        // Advances the paused main-looper clock by ms and runs the tasks due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
