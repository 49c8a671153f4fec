package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NSTIJKPlayerArchiveActivityTest {
    private NSTIJKPlayerArchiveActivity activity;
    private NSTIJKPlayerVOD player;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("loginPrefs", 0).edit().putString("username", "anna")
                .putString("password", "secret").putString("serverUrl", "localhost:8080").apply();
        context.getSharedPreferences("allowedFormat", 0).edit().putString("allowedFormat", "ts").apply();
        Intent intent = new Intent(context, NSTIJKPlayerArchiveActivity.class).putExtra("OPENED_STREAM_ID", 42)
                .putExtra("VIDEO_NUM", 7).putExtra("VIDEO_TITLE", "News")
                .putExtra("STREAM_START_TIME", "2024-05-01:20-00").putExtra("STREAM_STOP_TIME", "60");
        activity = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, intent).setup().get();
        player = activity.findViewById(R.id.video_view);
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
        idleFor(3000);
        player.seekTo(5000);
        click(R.id.exo_rew);
        idleFor(1100);
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void decoderSwitchStoresTheChoiceAndReloadsAtTheSavedPosition() {
        player.seekTo(20000);
        click(R.id.exo_decoder_sw);
        assertEquals(activity.getString(R.string.hardware_decoder), activity.getSharedPreferences("pref.using_media_codec", 0)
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
        assertEquals(0L, mediacodec());
        activity.getSharedPreferences("pref.using_media_codec", 0).edit()
                .putString("pref.using_media_codec", activity.getString(R.string.hardware_decoder)).apply();
        activity = Robolectric.buildActivity(NSTIJKPlayerArchiveActivity.class, activity.getIntent()).setup().get();
        player = activity.findViewById(R.id.video_view);
        idleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_decoder_hw).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_decoder_sw).getVisibility());
        assertEquals(1L, mediacodec());
    }

    // The "mediacodec" option the view gave its IjkMediaPlayer stand-in.
    private long mediacodec() throws ReflectiveOperationException {
        Field field = NSTIJKPlayerVOD.class.getDeclaredField("player");
        field.setAccessible(true);
        Object ijkPlayer = field.get(player);
        Field options = ijkPlayer.getClass().getDeclaredField("options");
        options.setAccessible(true);
        return (Long) ((Map<?, ?>) options.get(ijkPlayer)).get("4:mediacodec");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
