/*
 * setupPlayer must run first, because it binds the activity, seek bar and time text that later
 * calls use. setVideoStream and setVideoSource store the source and call openVideo, which releases
 * any current IjkMediaPlayer and prepares a new one asynchronously. onPrepared then restores the
 * saved track choices, applies the pending seek and the pending start, and starts a progress loop
 * that repeats every second. Until preparation, start, pause and seekTo only record what to do.
 * The decoder, seek time, track choices and background flag live in preference files named after
 * their keys.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.ResumeStore;
import com.normetra.worldtviptvbox.model.ChannelItem;

import java.util.ArrayList;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer.IjkTrackInfo;

/**
 * The player view of the three players: it drives an IjkMediaPlayer on its render view
 * (renderView), binds the activity's seek bar and time text, and serves
 * android.widget.MediaController.
 */
public class NSTIJKPlayerVOD extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * The file name and the key are the same string, because prefs() opens a file named after the
     * key.
     */
    private static final String CODEC_PREF = "pref.using_media_codec";
    private static final String SEEK_PREF = "currentSeekTime";
    private static final String BACKGROUND_PREF = "pref.enable_background_play";
    // Saved track choice per track type (video 1, audio 2, subtitles 3); the activities clear them.
    private static final String[] TRACK_PREFS = {"currentVideoTrack", "currentAudioTrack", "currentSubtitleTrack"};
    // 0 fills the view; the others fit that width/height ratio into it.
    private static final float[] ASPECT_RATIOS = {0f, 16f / 9f, 4f / 3f};

    /**
     * Public so the activities can reach it; each new player is given its surface holder in
     * openVideo.
     */
    public final SurfaceView renderView;
    // Set by the activities around each new source.
    public boolean newStream;
    /**
     * completed, resumed, retryCount and retrying are only held here; no method of this class
     * reads or writes them.
     */
    public boolean completed;
    public boolean resumed;
    public int retryCount;
    public boolean retrying;
    // Once prepared, playback seeks to resumePosition when resumeRequested.
    public boolean resumeRequested;
    /**
     * In milliseconds, as IjkMediaPlayer.seekTo expects.
     */
    public long resumePosition;
    // While set, the position is kept in ResumeStore on pause and stop.
    public boolean progressSaving;
    // A reload after a decoder switch continues at the position saved under currentSeekTime.
    public boolean decoderChanged;

    /**
     * Created on the thread that constructs the view, so the progress updates run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private Activity activity;
    private SeekBar seekBar;
    private TextView timeText;
    private IjkMediaPlayer player;
    /**
     * True only between onPrepared and the next release. The transport methods check it before
     * touching the player.
     */
    private boolean prepared;
    /**
     * The last start or pause request, applied in onPrepared. release(true) clears it, while
     * release(false) keeps it across a reopen.
     */
    private boolean playWhenPrepared;
    /**
     * Applied once by onPrepared and then reset to 0.
     */
    private long seekWhenPrepared;
    private Uri uri;
    private String videoName;
    /**
     * -1 for sources set through setVideoSource; its text form is the ResumeStore key.
     */
    private int streamId = -1;
    /**
     * Kept across setVideoSource calls, which pass the current value back in.
     */
    private int currentWindowIndex;
    private boolean fullScreen;
    /**
     * Index into ASPECT_RATIOS; starts at 0, the fill mode.
     */
    private int aspectRatio;

    /**
     * Reposts itself every 1000 ms until release removes it. It reads seekBar and timeText, so
     * setupPlayer must have run first.
     */
    private final Runnable progressUpdater = new Runnable() {
        public void run() {
            seekBar.setMax(getDuration());
            seekBar.setProgress(getCurrentPosition());
            // For example, 3723000 ms of 7200000 ms shows as 01:02:03 / 02:00:00.
            timeText.setText(formatTime(getCurrentPosition()) + " / " + formatTime(getDuration()));
            handler.postDelayed(this, 1000);
        }
    };

    public NSTIJKPlayerVOD(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SurfaceView is the only child and fills the frame until toggleAspectRatio resizes
        // it.
        renderView = new SurfaceView(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Binds the seek bar and the time text, hands clicks on the video box to the activity, and shows
     * the decoder button that names the decoder in use.
     */
    public void setupPlayer(Activity activity, NSTIJKPlayerVOD playerView, SeekBar seekBar, TextView timeText) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.timeText = timeText;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress calls from the progress loop do not
                // feed back into seekTo.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        activity.findViewById(R.id.app_video_box).setOnClickListener((OnClickListener) activity);
        boolean hardware = hardwareDecoder();
        // Exactly one of the two decoder buttons is shown, chosen by hardwareDecoder.
        activity.findViewById(R.id.exo_decoder_hw).setVisibility(hardware ? VISIBLE : GONE);
        activity.findViewById(R.id.exo_decoder_sw).setVisibility(hardware ? GONE : VISIBLE);
    }

    public void setMediaController(MediaController controller) {
        // Registers this view as the controller's player, so the controller drives the
        // MediaPlayerControl methods below.
        controller.setMediaPlayer(this);
    }

    /**
     * activity is null until setupPlayer runs, so this must be called after it.
     */
    public void setTitle(String title) {
        ((TextView) activity.findViewById(R.id.app_video_title)).setText(title);
    }

    /**
     * Opens uri and, once prepared, seeks to position; the index is the item's place in the list.
     */
    public void setVideoStream(Uri uri, boolean fullScreen, String name, long position, int streamId, String cover, ArrayList<ChannelItem> list, int index, int videoNum) {
        this.uri = uri;
        this.fullScreen = fullScreen;
        this.videoName = name;
        this.streamId = streamId;
        this.currentWindowIndex = index;
        // The position waits until onPrepared, where a pending resumeRequested replaces it.
        seekWhenPrepared = position;
        openVideo();
    }

    public void setVideoSource(Uri uri, boolean fullScreen, String name, String stopTime) {
        // Plays from the start with stream id -1 and keeps the current window index.
        setVideoStream(uri, fullScreen, name, 0L, -1, null, null, currentWindowIndex, 0);
    }

    public void setVideoSource(String path, boolean fullScreen, String name) {
        // Parses the path into a Uri and passes no stop time.
        setVideoSource(Uri.parse(path), fullScreen, name, null);
    }

    /**
     * Opens the current source again with the decoder stored under pref.using_media_codec.
     */
    public void reloadVideo() {
        // After a decoder switch, the seek time saved as a string replaces the pending position,
        // and text that is not a number makes parseLong throw. Otherwise the pending position is
        // used, which is 0 once a previous prepare has applied it.
        if (decoderChanged) {
            seekWhenPrepared = Long.parseLong(prefs(SEEK_PREF).getString(SEEK_PREF, "0"));
            // Cleared so that only the first reload after a switch jumps to the saved time.
            decoderChanged = false;
        }
        openVideo();
    }

    private void openVideo() {
        // Nothing is opened before a source has been set.
        if (uri == null) {
            return;
        }
        // release(false) frees the old player but keeps playWhenPrepared, so a stream that was
        // playing resumes after the reload.
        release(false);
        player = new IjkMediaPlayer();
        // 1 turns on IjkMediaPlayer's MediaCodec hardware decoding and 0 leaves software decoding.
        // The value is read at every open, so a changed preference takes effect on the next
        // reload.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardwareDecoder() ? 1 : 0);
        player.setOnPreparedListener(mp -> onPrepared());
        player.setDisplay(renderView.getHolder());
        player.setDataSource(uri.toString());
        // Returns at once; the listener calls onPrepared when the stream is ready.
        player.prepareAsync();
    }

    private void onPrepared() {
        prepared = true;
        // Type numbers 1 to 3 index TRACK_PREFS from 0, for example type 2 reads
        // currentAudioTrack; -1 means no choice was saved.
        for (int type = 1; type <= TRACK_PREFS.length; type++) {
            int track = prefs(TRACK_PREFS[type - 1]).getInt(TRACK_PREFS[type - 1], -1);
            if (track >= 0) {
                player.selectTrack(track);
            }
        }
        // A resume request takes precedence over the position passed with the source, and it is
        // used only once.
        if (resumeRequested) {
            seekWhenPrepared = resumePosition;
            resumeRequested = false;
        }
        // Runs even when the position is 0, which seeks to the start.
        player.seekTo(seekWhenPrepared);
        seekWhenPrepared = 0;
        if (playWhenPrepared) {
            player.start();
        }
        // Progress updates begin only here, once getDuration and getCurrentPosition return real
        // values.
        handler.post(progressUpdater);
    }

    @Override
    public void start() {
        // Before preparation only the request is recorded, and onPrepared starts playback later.
        if (prepared) {
            player.start();
        }
        playWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (prepared) {
            player.pause();
        }
        playWhenPrepared = false;
        // Every pause also stores the position when progressSaving is on.
        saveProgress();
    }

    @Override
    public boolean isPlaying() {
        // False before preparation and after release.
        return prepared && player.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            // A seek before preparation replaces any pending position, including the one set by
            // setVideoStream.
            seekWhenPrepared = position;
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // -1 before preparation. The long is cast to int, which holds up to about 596 hours of
        // milliseconds.
        return prepared ? (int) player.getDuration() : -1;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not reported; the value is always 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        // canPause, canSeekBackward and canSeekForward are all fixed at true.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 is returned as the session id.
        return 0;
    }

    private void saveProgress() {
        // Nothing is stored before preparation, when the position would read as 0.
        if (progressSaving && prepared) {
            // Keyed by the stream id as text, for example 1234 becomes "1234", with type "movie";
            // sources from setVideoSource save under "-1".
            new ResumeStore(getContext()).savePosition(String.valueOf(streamId), "movie", false, getCurrentPosition());
        }
    }

    public void stopPlayback() {
        // Saved before release, because release clears prepared and saveProgress would then store
        // nothing.
        saveProgress();
        release(true);
    }

    /** Stops the current item before another is loaded. */
    public void resetPlayback() {
        stopPlayback();
        // Uses the seek bar and time text bound by setupPlayer.
        seekBar.setProgress(0);
        timeText.setText("");
    }

    public void release(boolean clearTargetState) {
        // The progress loop is stopped first, so it never reads a player that is being released.
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            // Nulled so that enterBackground and showTrackSelection find no player.
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            // Only a full stop forgets the play request; openVideo passes false to keep it across
            // a reopen.
            playWhenPrepared = false;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        // Off when the preference has never been written.
        return prefs(BACKGROUND_PREF).getBoolean(BACKGROUND_PREF, false);
    }

    /** Plays on without a picture. */
    public void enterBackground() {
        if (player != null) {
            // Detaching the display lets the player go on with no surface to draw on.
            player.setDisplay(null);
        }
    }

    /** Ends what enterBackground kept playing. */
    public void stopBackgroundPlay() {
        // release(true) also forgets the play request, so the next open does not start until start
        // is called.
        release(true);
    }

    public void hideSystemUi() {
        // In sticky immersive mode, bars that the user swipes in hide again by themselves.
        setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // The mask limits the change to FLAG_FULLSCREEN, so passing 0 clears only that flag.
        activity.getWindow().setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean getFullScreenValue() {
        return fullScreen;
    }

    public int getCurrentWindowIndex() {
        // Only stored here; setVideoSource passes it back unchanged.
        return currentWindowIndex;
    }

    public void setCurrentWindowIndex(int index) {
        currentWindowIndex = index;
    }

    /** Steps through ASPECT_RATIOS, sizing the render view to the next one. */
    public void toggleAspectRatio() {
        // Cycles 0, 1, 2, 0 and so on; the first call moves from fill to 16:9.
        aspectRatio = (aspectRatio + 1) % ASPECT_RATIOS.length;
        float ratio = ASPECT_RATIOS[aspectRatio];
        LayoutParams params = (LayoutParams) renderView.getLayoutParams();
        // Example: in a 1920x1200 frame at 16:9, width is min(1920, 2133) = 1920 and height is
        // min(1200, 1080) = 1080.
        params.width = ratio == 0 ? LayoutParams.MATCH_PARENT : Math.min(getWidth(), Math.round(getHeight() * ratio));
        params.height = ratio == 0 ? LayoutParams.MATCH_PARENT : Math.min(getHeight(), Math.round(getWidth() / ratio));
        // The params still carry Gravity.CENTER from the constructor, so the resized view stays
        // centred.
        renderView.setLayoutParams(params);
    }

    public void showMediaInfo() {
        // The message lists the URI, the decoder name and the position over the duration, for
        // example 00:01:05 / 01:30:00.
        new AlertDialog.Builder(getContext())
                .setTitle(videoName)
                .setMessage(uri + "\n" + decoderName() + "\n" + formatTime(getCurrentPosition()) + " / " + formatTime(getDuration()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Fills each group with the player's tracks of its type, or shows its "no track" label.
     * Picking a track selects it, keeps the choice and closes the popup.
     */
    public void showTrackSelection(RadioGroup videoGroup, RadioGroup audioGroup, RadioGroup subtitleGroup, PopupWindow popup, TextView noVideoText, TextView noAudioText, TextView noSubtitleText) {
        // Without a player the groups get no buttons and all three no-track labels are shown.
        IjkTrackInfo[] tracks = player == null ? new IjkTrackInfo[0] : player.getTrackInfo();
        fillTracks(videoGroup, noVideoText, tracks, IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO, popup);
        fillTracks(audioGroup, noAudioText, tracks, IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO, popup);
        fillTracks(subtitleGroup, noSubtitleText, tracks, IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, popup);
    }

    private void fillTracks(RadioGroup group, TextView noTrackText, IjkTrackInfo[] tracks, int type, PopupWindow popup) {
        // type - 1 relies on the track type numbers video 1, audio 2 and timed text 3.
        String prefName = TRACK_PREFS[type - 1];
        SharedPreferences trackPrefs = prefs(prefName);
        boolean found = false;
        // i is the track's place in the whole track array, not within its type, and that is the
        // index selectTrack takes.
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == type) {
                int track = i;
                RadioButton button = new RadioButton(getContext());
                button.setText(tracks[i].getLanguage());
                group.addView(button);
                // The saved index checks the matching button, for example a saved 2 checks the
                // button made for tracks[2].
                button.setChecked(trackPrefs.getInt(prefName, -1) == track);
                button.setOnClickListener(v -> {
                    player.selectTrack(track);
                    // The saved index is what onPrepared selects again for the next stream.
                    trackPrefs.edit().putInt(prefName, track).apply();
                    popup.dismiss();
                });
                found = true;
            }
        }
        // The no-track label shows only when no track of this type was found.
        noTrackText.setVisibility(found ? GONE : VISIBLE);
    }

    private String decoderName() {
        // The decoder is stored as its display name and defaults to the software_decoder string.
        return prefs(CODEC_PREF).getString(CODEC_PREF, getResources().getString(R.string.software_decoder));
    }

    private boolean hardwareDecoder() {
        // Hardware is used only when the stored text equals the hardware_decoder string exactly;
        // any other text means software.
        return getResources().getString(R.string.hardware_decoder).equals(decoderName());
    }

    private SharedPreferences prefs(String name) {
        // Each key is kept in its own preference file named after it.
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String formatTime(long ms) {
        // Integer division drops the milliseconds: 3723999 ms gives 3723 s, shown as 01:02:03.
        // getDuration's -1 shows as 00:00:00, and hours go past 24 without wrapping.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
