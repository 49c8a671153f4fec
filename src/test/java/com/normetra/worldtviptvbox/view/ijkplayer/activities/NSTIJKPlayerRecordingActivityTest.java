/*
 * Robolectric tests for the recordings player. It lists the .ts files in a "recordings" folder
 * under the app's external files directory, and prev and next move through that list with
 * wrap-around, loading the chosen file 1.5 s after the press. A second test opens the player with
 * no intent extra and checks the no-channel message. A third reuses the archive test's helper to
 * check that the clock thread ends on destroy.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerRecordingActivityTest {

    @Test
    public void playsTheTsRecordingsAndWrapsPreviousAndNext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This folder under getExternalFilesDir is the one the activity is expected to list.
        File folder = new File(context.getExternalFilesDir(null), "recordings");
        folder.mkdirs();
        File older = new File(folder, "a.ts");
        File newer = new File(folder, "b.ts");
        older.createNewFile();
        newer.createNewFile();
        // A non-.ts file, which must not appear among the recordings.
        new File(folder, "notes.txt").createNewFile();

        // VIDEO_PATH names b.ts, so playback starts on that file.
        Intent intent = new Intent(context, NSTIJKPlayerRecordingActivity.class).putExtra("VIDEO_PATH", newer.getAbsolutePath());
        NSTIJKPlayerRecordingActivity activity = Robolectric.buildActivity(NSTIJKPlayerRecordingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NSTIJKPlayerRecording player = activity.findViewById(R.id.video_view);
        TextView title = activity.findViewById(R.id.app_video_title);
        // Only the .ts files are listed, the last in name order first.
        assertEquals("b.ts", title.getText().toString());
        assertTrue(player.isPlaying());

        // Previous from the first recording wraps to the last; the file loads 1.5 s later.
        activity.findViewById(R.id.exo_prev).performClick();
        // Trace: the list is [b.ts, a.ts], with the last name first. Previous from index 0 wraps
        // to index 1, a.ts. The title changes at once, while playback waits for the delayed load.
        assertEquals("a.ts", title.getText().toString());
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, player.getCurrentWindowIndex());
        assertTrue(player.isPlaying());

        // Next from the last recording wraps to the first.
        activity.findViewById(R.id.exo_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("b.ts", title.getText().toString());
        // Next from index 1, the last entry, wraps back to index 0, b.ts.
        assertEquals(0, player.getCurrentWindowIndex());
        assertTrue(player.isPlaying());
    }

    @Test
    public void withNoRecordingsPreviousAndNextLeaveTheNoChannelMessage() {
        // Built without VIDEO_PATH and with no files created in this test. Both buttons are
        // pressed and the delayed loads are run, yet the status text must still read
        // no_channel_found.
        NSTIJKPlayerRecordingActivity activity = Robolectric.buildActivity(NSTIJKPlayerRecordingActivity.class).setup().get();
        activity.findViewById(R.id.exo_prev).performClick();
        activity.findViewById(R.id.exo_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(activity.getString(R.string.no_channel_found), ((TextView) activity.findViewById(R.id.app_video_status_text)).getText().toString());
    }

    @Test
    public void destroyEndsTheClockThread() throws Exception {
        // The recording activity needs no extras for the clock thread to start.
        NSTIJKPlayerArchiveActivityTest.assertClockThreadEndsWithThePlayer(NSTIJKPlayerRecordingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NSTIJKPlayerRecordingActivity.class));
    }
}
