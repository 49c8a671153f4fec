/*
 * Plays a timeshift stream from the saved server in a full-screen player and drives its on-screen
 * controls from touch and from remote or media keys. onCreate reads the login, format and time
 * settings and the intent extras, and builds the timeshift URL. It also binds the player to its
 * media controller, seek bar and text display, and registers this activity as the click listener
 * for the control buttons. onResume appends the stream id and format to that URL and starts
 * playback, and onStop saves the position and then either releases the player or sends it to
 * background play. Control actions share one 7-second hide timer, and fast-forward and rewind
 * share a pending offset that two handlers turn into a single delayed seek.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.miscelleneious.common.AppConfig;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.view.activity.NewDashboardActivity;
import com.normetra.worldtviptvbox.view.activity.SettingsActivity;
import com.normetra.worldtviptvbox.view.adapter.ChannelAdapter;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.MediaControllerView;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerArchive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Every control button registered in onCreate uses this one instance as its click listener, and
 * onClick tells the buttons apart by view id.
 */
public class NSTIJKPlayerArchiveActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {


    ProgressBar listLoader;
    RecyclerView recyclerView;
    Toolbar toolbar;
    SearchView searchView;
    ChannelAdapter channelAdapter;
    public RelativeLayout middleLayout;
    ProgressBar pageLoader;
    IptvDatabaseHelper iptvDb;
    TextView noStreamText;
    TextView noRecordText;
    AppBarLayout appBar;
    RelativeLayout settingsLayout;
    public RelativeLayout categoriesLayout;
    public TextView categoriesText;
    /**
     * Extension read from the allowedFormat preference in onCreate; onResume appends it after a
     * dot to build the final source URL.
     */
    public String allowedFormat;
    public Context context;
    TextView timeText;
    TextView videoWidthText;
    TextView videoHeightText;
    TextView videoMarginRightText;
    TextView noAudioTrackText;
    TextView noSubtitleTrackText;
    TextView noVideoTrackText;
    View subtitleDelayPlus;
    View subtitleDelayMinus;
    TextView subtitleDelayText;
    Button browseSubtitleButton;
    // handlers for delayed tasks
    Handler mainHandler;
    /**
     * Holds only the delayed hide posted by scheduleHideControls. cancelHideControls clears every
     * callback and message on this handler, so anything else posted here would be dropped along
     * with the hide.
     */
    Handler controlsHandler;
    Handler idleHandler;
    Handler statusHandler;
    Handler channelHandler;
    LinearLayout channelJumpLayout;
    TextView channelJumpText;
    Menu optionsMenu;
    MenuItem selectedMenuItem;
    // shared preferences etc
    SharedPreferences.Editor mediaCodecEditor;
    public View rewindButton;
    public View fastForwardButton;
    /**
     * Posts the 3 s reset that clears seekOffset and appliedSeekOffset and hides the seek overlay.
     * Each new press or seek cancels the reset that is pending.
     */
    Handler seekResetHandler;
    /**
     * Posts the batched seek 1 s after the latest fast-forward or rewind press. Each press removes
     * what is pending first, so at most one seek waits at a time.
     */
    Handler seekHandler;
    RelativeLayout skyLayout;
    LinearLayout hideLayout1;
    LinearLayout hideLayout4;
    RelativeLayout hideLayout5;
    RelativeLayout hideLayout6;
    RelativeLayout footerLayout;
    RelativeLayout videoBoxLayout;
    TextView epg1Date;
    TextView epg2Date;
    TextView epg3Date;
    TextView epg4Date;
    TextView epg1Program;
    TextView epg2Program;
    TextView epg3Program;
    TextView epg4Program;
    LinearLayout epg1Layout;
    LinearLayout epg2Layout;
    LinearLayout epg3Layout;
    LinearLayout epg4Layout;
    LinearLayout noGuideLayout;
    LinearLayout epgLoader;
    /**
     * Copied from streamId at the end of onCreate; onResume puts it between baseUrl and the format
     * extension.
     */
    public int activeStreamId;
    public String videoTitle;
    TextView dateText;
    /**
     * Normalised timeshift URL that onCreate sets from streamUrl; onResume builds the source
     * passed to the player from it.
     */
    public String baseUrl;
    private CategoryDatabase categoryDatabase;
    private NSTIJKPlayerArchive playerView;
    private MediaControllerView mediaController;
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsAlt;
    private SharedPreferences formatPrefs;
    private SharedPreferences playingVideoPrefs;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences.Editor playingVideoEditor;
    private SharedPreferences.Editor playingPositionEditor;
    private SharedPreferences.Editor audioTrackEditor;
    private SharedPreferences.Editor videoTrackEditor;
    private SharedPreferences.Editor subtitleTrackEditor;
    private SharedPreferences subtitleTrackPrefs;
    private SharedPreferences audioTrackPrefs;
    private SharedPreferences videoTrackPrefs;
    private SharedPreferences seekTimePrefs;
    private SharedPreferences.Editor seekTimeEditor;
    private SharedPreferences mediaCodecPrefs;
    /**
     * Static, so it is shared by every instance of this activity, and each onCreate reassigns it.
     */
    private static SharedPreferences timeFormatPrefs;
    /**
     * Built in onCreate from the pattern saved under the timeFormat key.
     */
    private SimpleDateFormat timeFormatter;
    private AppCompatImageView categoryBackButton;
    private AppCompatImageView categoryForwardButton;
    private PopupWindow subtitlePopup;
    boolean wasPaused = false;
    SurfaceView subtitlesSurface;
    LinearLayout videoStatusLayout;
    TextView videoStatusText;
    TextView displayText;
    SeekBar seekBar;
    public ImageView channelLogo;
    // video control buttons
    public View playButton;
    public View pauseButton;
    public View nextButton;
    public View prevButton;
    public View listButton;
    public View aspectRatioButton;
    public View subtitleButton;
    public View audioButton;
    public View softwareDecoderButton;
    public View hardwareDecoderButton;
    public View infoButton;
    LinearLayout seekOverlayLayout;
    TextView seekOverlayText;
    ProgressBar progressBar;
    boolean autoHide = true;

    boolean suppressSearch = false;
    boolean keepNoRecordText = false;

    public boolean controlsEnabled = true;
    public long controlsTimeoutMs = 2500;
    public boolean autoPlay = true;
    private int pendingSeekPosition = 0;
    public boolean fullScreen = true;
    public boolean isFullScreen = false;
    public boolean audioOnly = false;
    public boolean subtitlesEnabled = false;
    public boolean showChannelList = true;
    String pendingQuery = "";
    String lastQuery = "";
    private int currentIndex = 0;
    StringBuilder textBuilder = new StringBuilder();
    int selectedChannel = -1;
    private Boolean seekActive = false;
    // the stream URL
    private String streamUrl = "";


    private int videoNumber = 0;


    /**
     * Milliseconds gathered from presses since the last reset: each fast-forward adds 10000 and
     * each rewind subtracts 10000, so the value can be negative.
     */
    private int seekOffset = 0;
    // The part of seekOffset that a seek has already applied.
    private int appliedSeekOffset = 0;
    /**
     * Runs a ClockTicker. onCreate starts it and onDestroy interrupts it to end its loop.
     */
    private Thread clockThread;

    /**
     * Set from the OPENED_STREAM_ID extra, or 0 when the extra is missing.
     */
    private int streamId = -1;
    /**
     * Set from the STREAM_STOP_TIME extra. It forms part of the timeshift path and is also passed
     * to setVideoSource in onResume.
     */
    private String stopTime = "";
    public TextView currentProgramText;
    public TextView currentTimeText;
    public TextView nextProgramText;
    public TextView nextProgramTimeText;
    public LinearLayout seekbarTimeLayout;
    private TextView playerOverlayInfo;

    /**
     * Builds a focusable popup from subtitle_layout at full width and height. It passes the
     * popup's video, audio and subtitle radio groups and their three no-track texts to
     * playerView.showTrackSelection, which fills them, and then shows the popup. When the popup is
     * dismissed, the player's system UI is hidden again. Nothing happens when playerView is null.
     */
    @SuppressLint({"ResourceType", "InflateParams"})
    private void showSubtitlePopup(Context context) {
        if (playerView != null) {
            final RadioGroup tempSubtitleRadioGroup = findViewById(R.id.subtitle_radio_group);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            View layout = layoutInflater.inflate(R.layout.subtitle_layout,tempSubtitleRadioGroup);
            // A new PopupWindow is made on every call, and subtitlePopup and the track text fields
            // are overwritten. They always refer to the most recently opened popup.
            subtitlePopup = new PopupWindow(context);
            subtitlePopup.setContentView(layout);
            subtitlePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            subtitlePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // A focusable popup takes key and touch focus from the window behind it, so the remote
            // moves through the radio groups rather than the player controls.
            subtitlePopup.setFocusable(true);
            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (NSTIJKPlayerArchiveActivity.this.playerView != null) {
                        NSTIJKPlayerArchiveActivity.this.playerView.hideSystemUi();
                    }
                }
            });
            RelativeLayout subtitleLayout = layout.findViewById(R.id.rl_subtitle_layout);
            RadioGroup subtitleRadioGroup = layout.findViewById(R.id.subtitle_radio_group);
            RadioGroup audioRadioGroup = layout.findViewById(R.id.audio_radio_group);
            RadioGroup videoRadioGroup = layout.findViewById(R.id.video_radio_group);
            noAudioTrackText =  layout.findViewById(R.id.tv_no_audio_track);
            noSubtitleTrackText =  layout.findViewById(R.id.tv_no_subtitle_track);
            noVideoTrackText = layout.findViewById(R.id.tv_no_video_track);
            subtitleDelayPlus = layout.findViewById(R.id.subtitle_delay_plus);
            subtitleDelayText = layout.findViewById(R.id.subtitle_delay_ms);
            subtitleDelayMinus = layout.findViewById(R.id.subtitle_delay_minus);
            browseSubtitleButton = layout.findViewById(R.id.bt_browse_subtitle);
            if (playerView != null) {
                playerView.showTrackSelection(videoRadioGroup,audioRadioGroup,subtitleRadioGroup,subtitlePopup,noVideoTrackText,noAudioTrackText,noSubtitleTrackText);
            }
            subtitlePopup.showAtLocation(layout, Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    /**
     * Hides the controls after a delay.
     */
    private void scheduleHideControls() {
        // The hide fires after 7000 ms on controlsHandler. Every caller in this class calls
        // cancelHideControls first, so at most one hide is pending and each action restarts the
        // full 7 seconds.
        controlsHandler.postDelayed(new Runnable() {
            public void run() {
                hideControls();
                // showControls, hideControls and showPlayButton do the same, so while
                // AppConfig.watermarkEnabled is true these paths never hide the view with id
                // watrmrk.
                if (AppConfig.watermarkEnabled) {
                    findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
                }

            }
        }, 7000);
    }

    /**
     * Passing null removes every pending callback and message on controlsHandler, not only the
     * hide runnable.
     */
    private void cancelHideControls() {
        controlsHandler.removeCallbacksAndMessages(null);
    }

    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used after a pause. Besides swapping the two buttons, it shows the view with id watrmrk
     * again when AppConfig.watermarkEnabled is true.
     */
    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the player's current position and stores it as a decimal string under currentSeekTime,
     * in a preferences file of the same name. Both decoder switches call it just before reloading,
     * and onStop and onBackPressed write the same key.
     */
    private void saveSeekTime() {
        if (playerView != null) {
            long currentPosition = playerView.getCurrentPosition();
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so a reader in this process sees the new value right away.
            seekTimePrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekTimePrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(currentPosition));
            seekTimeEditor.apply();
        }
    }

    /**
     * Sets suppressSearch before collapsing so the next onQueryTextChange returns early and clears
     * the flag instead of filtering the list. noRecordText is hidden unless keepNoRecordText is
     * true.
     */
    private void collapseSearch() {
        suppressSearch = true;
        toolbar.collapseActionView();
        if (noRecordText != null && !keepNoRecordText) {
            noRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the current time and date on the screen.
     */
    public void updateDateTime() {
        // ClockTicker calls this from its own thread. Views may only be changed on the UI thread,
        // so the update is posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The Date.toString text of the current time goes to AppUtils.formatDate for
                    // the date line, and the time line comes separately from
                    // AppUtils.getFormattedTime.
                    String currentDateTimeString = Calendar.getInstance().getTime().toString();
                    String time = AppUtils.getFormattedTime(NSTIJKPlayerArchiveActivity.this.context);
                    String date = AppUtils.formatDate(currentDateTimeString);
                    // Each view is updated only when it is bound. Any exception is caught and
                    // dropped, so a failed tick leaves the old text and the UI thread keeps
                    // running.
                    if (NSTIJKPlayerArchiveActivity.this.timeText != null) {

                        NSTIJKPlayerArchiveActivity.this.timeText.setText(time);
                    }
                    if (NSTIJKPlayerArchiveActivity.this.dateText != null) {
                        NSTIJKPlayerArchiveActivity.this.dateText.setText(date);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the top box, the control row and the seek-bar time row together. onBackPressed and the
     * centre and Enter keys test the top box alone to decide whether the controls are showing.
     */
    public void showControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.VISIBLE);
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.VISIBLE);
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }



    }

    /**
     * Hides the same three views. It leaves controlsHandler alone, so a pending hide timer still
     * fires later and hides them again, which does no harm.
     */
    public void hideControls() {
        findViewById(R.id.app_video_top_box).setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.ll_seekbar_time).setVisibility(View.GONE);
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * playerView.hideSystemUi is called before the null check below, so playerView must already be
     * set. The controls are then shown again and the 7 s hide timer restarts.
     */
    public void resetPlayerUi() {
        playerView.hideSystemUi();
        if (!(playerView == null || playerView.renderView == null)) {
            playerView.renderView.setVisibility(View.VISIBLE);
        }
        // The settings panel is closed and the current isFullScreen value is applied to the player
        // before the controls come back.
        settingsLayout.setVisibility(View.GONE);
        playerView.setFullScreenMode(isFullScreen);
        cancelHideControls();
        showControls();
        scheduleHideControls();
    }


    /**
     * Resets the saved seek time; hides the controls if they are shown, otherwise goes back.
     */
    @Override
    public void onBackPressed() {
        // The saved seek time is reset to 0 on every back press, including a press that only hides
        // the controls.
        if (this.context != null) {
            this.seekTimePrefs = this.context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
            this.seekTimeEditor = this.seekTimePrefs.edit();
            this.seekTimeEditor.putString("currentSeekTime", "0");
            this.seekTimeEditor.apply();
        }
        // A visible top box means the controls are showing. The press is used up to hide them, and
        // the screen stays open.
        if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
            hideControls();
            return;
        }
        super.onBackPressed();
        // Uses the same pair of fade animations that onCreate applies on entry.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Dispatches on view id. Most buttons act only while the control row is visible. When the row
     * is hidden, the case breaks to the shared tail, which only reveals the controls and restarts
     * the hide timer, so the first press on a hidden control just brings the controls back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the video box goes through resetPlayerUi, which shows the controls and
            // restarts the timer whatever their state.
            case R.id.app_video_box:
                resetPlayerUi();
                return;
            case R.id.btn_aspect_ratio:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (playerView != null) {
                        playerView.toggleAspectRatio();
                        return;
                    }
                    return;
                }
                break;
            // The list button toggles the app bar between VISIBLE and GONE with no check on the
            // controls, and gives it focus so the remote can reach it.
            case R.id.btn_list:
                if (appBar != null) {
                    toggleView(appBar);
                    appBar.requestFocusFromTouch();
                    return;
                }
                return;
            // Pressing the hardware-decoder button switches to the software decoder. It swaps
            // which decoder button is shown, saves the position, writes the software decoder label
            // to pref.using_media_codec, marks decoderChanged, and reloads and restarts the
            // stream. The exo_decoder_sw case below mirrors this with the hardware label.
            case R.id.exo_decoder_hw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    softwareDecoderButton.setVisibility(View.VISIBLE);
                    hardwareDecoderButton.setVisibility(View.GONE);
                    if (playerView != null) {
                        softwareDecoderButton.requestFocus();
                        // The position is read and saved before reloadVideo, while the player
                        // still reports where the old stream was.
                        saveSeekTime();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                            mediaCodecEditor.apply();
                            playerView.decoderChanged = true;
                            playerView.reloadVideo();
                            playerView.start();
                            return;
                        }
                        playerView.decoderChanged = true;
                        playerView.reloadVideo();
                        playerView.start();
                        return;
                    }
                    return;
                }
                break;
            // Mirror of the case above: the software-decoder button stores the hardware decoder
            // label and moves focus to the hardware button.
            case R.id.exo_decoder_sw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    hardwareDecoderButton.setVisibility(View.VISIBLE);
                    softwareDecoderButton.setVisibility(View.GONE);
                    if (playerView != null) {
                        hardwareDecoderButton.requestFocus();
                        saveSeekTime();
                        mediaCodecPrefs = getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
                        mediaCodecEditor = mediaCodecPrefs.edit();
                        if (mediaCodecEditor != null) {
                            mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                            mediaCodecEditor.apply();
                            playerView.decoderChanged = true;
                            playerView.reloadVideo();
                            playerView.start();
                            return;
                        }
                        playerView.decoderChanged = true;
                        playerView.reloadVideo();
                        playerView.start();
                        return;
                    }
                    return;
                }
                break;
            case R.id.exo_ffwd:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (playerView != null) {
                        seekHandler.removeCallbacksAndMessages(null);
                        // Each press adds 10 s to a running offset, and any seek still pending is
                        // cancelled. The seek fires 1 s after the last press. For example, three
                        // quick presses give +30s on the overlay and a single seek of +30000 ms.
                        // The overlay and the offset clear 3 s after that seek, unless another
                        // press comes first; that press's seek adds only what is not applied yet.
                        seekResetHandler.removeCallbacksAndMessages(null);
                        seekOffset += 10000;
                        // The sign picks the label. A positive offset gets a leading plus, so
                        // 20000 shows as +20s, while zero or negative values show as they are,
                        // such as 0s or -10s. Integer division drops any part below one second.
                        if (seekOffset > 0) {
                            seekOverlayText.setText(new StringBuilder().append("+").append(seekOffset / 1000).append("s").toString());
                        } else {
                            seekOverlayText.setText(new StringBuilder().append("").append(seekOffset / 1000).append("s").toString());
                        }
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        seekHandler.postDelayed(new Runnable() {
                            public void run() {
                                // Seeks only by the part of the offset not yet applied. With 30000
                                // already applied, a fourth press makes the offset 40000, so this
                                // seek moves just 10000 ms forward from the current position.
                                playerView.seekTo(playerView.getCurrentPosition() + seekOffset - appliedSeekOffset);
                                // Recording what was applied lets a press during the 3 s overlay
                                // window build on the same running total without repeating the
                                // earlier seek.
                                appliedSeekOffset = seekOffset;
                                seekResetHandler.removeCallbacksAndMessages(null);
                                seekResetHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        seekOffset = 0;
                                        appliedSeekOffset = 0;
                                        seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                        return;
                    }
                    return;
                }
                break;
            // While the controls are visible, this shows the player's media info. Unlike the other
            // buttons, it neither restarts the hide timer nor, when the controls are hidden,
            // reaches the shared tail.
            case R.id.exo_info:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    if (playerView != null) {
                        playerView.showMediaInfo();
                        return;
                    }
                    return;
                }
                break;
            // Next and previous always fall through to the shared tail, so they only reveal the
            // controls and restart the hide timer. The channel keys and D-pad up and down reach
            // them through performClick.
            case R.id.exo_next:
            case R.id.exo_prev:
                break;
            // Pauses the player, swaps in the play button and moves focus to it. The guard checks
            // pauseButton, while the call itself goes to playerView.
            case R.id.exo_pause:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (pauseButton != null) {
                        playerView.pause();
                        showPlayButton();
                        playButton.requestFocus();
                        return;
                    }
                    return;
                }
                break;
            case R.id.exo_play:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (playButton != null) {
                        playerView.start();
                        showPauseButton();
                        pauseButton.requestFocus();
                        return;
                    }
                    return;
                }
                break;
            // Rewind acts only while the player is playing. A press while paused still reveals the
            // controls and restarts the timer, but it changes no offset. Each accepted press
            // subtracts 10000 from the running offset.
            case R.id.exo_rew:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    if (playerView != null && playerView.isPlaying()) {
                        seekHandler.removeCallbacksAndMessages(null);
                        seekResetHandler.removeCallbacksAndMessages(null);
                        seekOffset -= 10000;
                        if (seekOffset > 0) {
                            seekOverlayText.setText(new StringBuilder().append("+").append(seekOffset / 1000).append("s").toString());
                        } else {
                            seekOverlayText.setText(new StringBuilder().append("").append(seekOffset / 1000).append("s").toString());
                        }
                        seekOverlayLayout.setVisibility(View.VISIBLE);
                        seekHandler.postDelayed(new Runnable() {
                            public void run() {
                                // The target is clamped at 0. At position 5000 with offset -10000
                                // and nothing applied, 5000 - 10000 is negative, so the seek goes
                                // to 0 rather than a negative position.
                                playerView.seekTo((playerView.getCurrentPosition() + seekOffset - appliedSeekOffset > 0) ? playerView.getCurrentPosition() + seekOffset - appliedSeekOffset : 0);
                                appliedSeekOffset = seekOffset;
                                seekResetHandler.removeCallbacksAndMessages(null);
                                seekResetHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        seekOffset = 0;
                                        appliedSeekOffset = 0;
                                        seekOverlayLayout.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                        return;
                    }
                    return;
                }
                break;
            // Opens the track popup with the context field, which onCreate sets to this activity.
            case R.id.exo_subtitle:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    showSubtitlePopup(context);
                    return;
                }
                break;
            case R.id.vlc_exo_audio:
                return;
            default:
                return;
        }
        // Shared tail for every case that breaks instead of returning: reveal the controls and
        // restart the 7 s hide timer.
        cancelHideControls();
        showControls();
        scheduleHideControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Reads settings and intent extras, builds the timeshift URL, binds views and click listeners,
     * and starts the clock thread. Playback itself begins later, in onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView; requesting it afterwards makes the platform throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nst_vlc_player_archive);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // context refers to this activity. Inner listeners and helpers below use this field rather
        // than this.
        context = this;
        loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsAlt = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        mediaCodecPrefs = context.getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
        formatPrefs = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
        playingVideoPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        playingVideoEditor = playingVideoPrefs.edit();
        playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        playingPositionEditor = playingPositionPrefs.edit();
        subtitleTrackPrefs = context.getSharedPreferences("currentSubtitleTrack", MODE_PRIVATE);
        audioTrackPrefs = context.getSharedPreferences("currentAudioTrack", MODE_PRIVATE);
        videoTrackPrefs = context.getSharedPreferences("currentVideoTrack", MODE_PRIVATE);
        audioTrackEditor = audioTrackPrefs.edit();
        videoTrackEditor = videoTrackPrefs.edit();
        subtitleTrackEditor = subtitleTrackPrefs.edit();
        // Each creation empties the currentAudioTrack, currentVideoTrack and currentSubtitleTrack
        // files, so track choices stored there earlier are gone when this stream opens.
        audioTrackEditor.clear();
        audioTrackEditor.apply();
        videoTrackEditor.clear();
        videoTrackEditor.apply();
        subtitleTrackEditor.clear();
        subtitleTrackEditor.apply();
        // Missing login values default to empty strings and still go into the URL path as they
        // are.
        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");
        allowedFormat = formatPrefs.getString("allowedFormat", "");
        String serverUrl = loginPrefs.getString("serverUrl", "");
        if (!serverUrl.startsWith("http://")) {
            if (!serverUrl.startsWith("https://")) {
                serverUrl = "http://" + serverUrl;
            }
        }
        // Missing extras give a stream id of 0 and a video number of 0.
        streamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);

        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);
        videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
        String startTime = getIntent().getStringExtra("STREAM_START_TIME");
        stopTime = getIntent().getStringExtra("STREAM_STOP_TIME");
        // The path is timeshift/username/password/stopTime/startTime/, with the stop time placed
        // before the start time. The slash before timeshift is added only when the server URL
        // lacks a trailing one, so no extra slash is inserted at that join.
        if (serverUrl.endsWith("/")) {
            this.streamUrl = new StringBuilder().append(serverUrl).append("timeshift/").append(username).append("/").append(password).append("/").append(stopTime).append("/").append(startTime).append("/").toString();
        } else {
            this.streamUrl = new StringBuilder().append(serverUrl).append("/timeshift/").append(username).append("/").append(password).append("/").append(stopTime).append("/").append(startTime).append("/").toString();
        }
        // onResume later appends activeStreamId, a dot and allowedFormat to this normalised URL.
        baseUrl = AppUtils.normalizeUrl(streamUrl);
        iptvDb = new IptvDatabaseHelper(this);
        categoryDatabase = new CategoryDatabase(context);
        // A Handler made with the no-argument constructor binds to the current thread's looper.
        // Since these are made in onCreate on the UI thread, every runnable they post runs on the
        // UI thread and may touch views.
        this.mainHandler = new Handler();
        this.controlsHandler = new Handler();
        this.idleHandler = new Handler();
        this.statusHandler = new Handler();
        this.channelHandler = new Handler();
        this.seekHandler = new Handler();
        this.seekResetHandler = new Handler();

        this.playerView = findViewById(R.id.video_view);

        this.seekBar = findViewById(R.id.vlcSeekbar);
        this.displayText = findViewById(R.id.txtDisplay);
        this.seekOverlayLayout = findViewById(R.id.ll_seek_overlay);
        this.seekOverlayText = findViewById(R.id.tv_seek_overlay);
        // The media controller must be attached before setupPlayer, which binds the seek bar and
        // time display to the player.
        this.mediaController = new MediaControllerView(this,false);
        this.playerView.setMediaController(this.mediaController);
        this.playerView.setupPlayer(this,playerView, this.seekBar, this.displayText);

        this.progressBar = findViewById(R.id.progressBar);
        this.seekbarTimeLayout = findViewById(R.id.ll_seekbar_time);
        this.channelLogo = findViewById(R.id.iv_channel_logo);
        this.currentProgramText = findViewById(R.id.tv_current_program);
        this.currentTimeText = findViewById(R.id.tv_current_time);
        this.nextProgramText = findViewById(R.id.tv_next_program);
        this.nextProgramTimeText = findViewById(R.id.tv_next_program_time);
        this.categoryBackButton = findViewById(R.id.btn_category_back);
        this.categoryForwardButton = findViewById(R.id.btn_category_fwd);
        this.categoriesText = findViewById(R.id.tv_categories_view);
        this.recyclerView = findViewById(R.id.my_recycler_view);
        this.pageLoader = findViewById(R.id.pb_loader);
        this.toolbar = findViewById(R.id.toolbar);
        this.noStreamText = findViewById(R.id.tv_noStream);
        this.noRecordText = findViewById(R.id.tv_no_record_found);
        this.appBar = findViewById(R.id.appbar_toolbar);
        this.settingsLayout = findViewById(R.id.rl_settings);
        this.skyLayout = findViewById(R.id.rl_nst_player_sky_layout);
        this.hideLayout1 = findViewById(R.id.ll_layout_to_hide_1);
        this.hideLayout4 = findViewById(R.id.ll_layout_to_hide_4);
        this.hideLayout5 = findViewById(R.id.rl_layout_to_hide_5);
        this.hideLayout6 = findViewById(R.id.rl_layout_to_hide_6);
        this.footerLayout = findViewById(R.id.rl_footer_info);
        this.videoBoxLayout = findViewById(R.id.rl_video_box);
        this.epg1Layout = findViewById(R.id.ll_epg1_box);
        this.epg2Layout = findViewById(R.id.ll_epg2_box);
        this.epg3Layout = findViewById(R.id.ll_epg3_box);
        this.epg4Layout = findViewById(R.id.ll_epg4_box);
        this.noGuideLayout = findViewById(R.id.ll_no_guide);
        this.epgLoader = findViewById(R.id.ll_epg_loader);
        this.epg1Date = findViewById(R.id.tv_epg1_date);
        this.epg2Date = findViewById(R.id.tv_epg2_date);
        this.epg3Date = findViewById(R.id.tv_epg3_date);
        this.epg4Date = findViewById(R.id.tv_epg4_date);
        this.epg1Program = findViewById(R.id.tv_epg1_program);
        this.epg2Program = findViewById(R.id.tv_epg2_program);
        this.epg3Program = findViewById(R.id.tv_epg3_program);
        this.epg4Program = findViewById(R.id.tv_epg4_program);
        this.dateText = findViewById(R.id.date);
        this.timeText = findViewById(R.id.time);
        this.videoWidthText = findViewById(R.id.tv_video_width);
        this.videoHeightText = findViewById(R.id.tv_video_height);
        this.videoMarginRightText = findViewById(R.id.tv_video_margin_right);
        this.playerOverlayInfo = findViewById(R.id.player_overlay_info);
        this.channelJumpLayout = findViewById(R.id.ll_channel_jumping);
        this.channelJumpText = findViewById(R.id.app_channel_jumping_text);
        this.seekBar = findViewById(R.id.vlcSeekbar);
        this.videoStatusLayout = findViewById(R.id.app_video_status);
        this.videoStatusText = findViewById(R.id.app_video_status_text);
        this.subtitlesSurface = findViewById(R.id.subtitles_surface);
        this.displayText = findViewById(R.id.txtDisplay);
        this.listLoader = findViewById(R.id.pb_listview_loader);
        // The native ijkplayer libraries load once per process. An UnsatisfiedLinkError is caught,
        // and start-up continues without it.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            // Native profiling starts here, and onStop ends it with native_profileEnd.
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
        }

        toolbar.inflateMenu(R.menu.menu_search);
        appBar.requestFocusFromTouch();
        // setSupportActionBar makes the toolbar the action bar, so its items go through
        // onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(this.toolbar);
        // The clock thread starts only after dateText and timeText are bound above, and it keeps
        // running until onDestroy interrupts it.
        ClockTicker clockTicker = new ClockTicker();
        clockThread = new Thread(clockTicker);
        clockThread.start();

        timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
        String timeFormat = timeFormatPrefs.getString("timeFormat", "");
        // Locale.US fixes the digits and AM/PM text no matter what the device language is.
        timeFormatter = new SimpleDateFormat(timeFormat, Locale.US);
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);
        categoriesLayout = findViewById(R.id.rl_categories_view);
        this.categoryBackButton.setOnClickListener(this);
        this.categoryForwardButton.setOnClickListener(this);
        this.playButton = findViewById(R.id.exo_play);
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        this.pauseButton = findViewById(R.id.exo_pause);
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        this.prevButton = findViewById(R.id.exo_prev);
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this);
        }
        this.nextButton = findViewById(R.id.exo_next);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this);
        }
        this.listButton = findViewById(R.id.btn_list);
        if (this.listButton != null) {
            this.listButton.setOnClickListener(this);
        }
        this.aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (this.aspectRatioButton != null) {
            this.aspectRatioButton.setOnClickListener(this);
        }
        this.subtitleButton = findViewById(R.id.exo_subtitle);
        if (this.subtitleButton != null) {
            this.subtitleButton.setOnClickListener(this);
        }
        this.softwareDecoderButton = findViewById(R.id.exo_decoder_sw);
        if (this.softwareDecoderButton != null) {
            this.softwareDecoderButton.setOnClickListener(this);
        }
        this.hardwareDecoderButton = findViewById(R.id.exo_decoder_hw);
        if (this.hardwareDecoderButton != null) {
            this.hardwareDecoderButton.setOnClickListener(this);
        }
        this.infoButton = findViewById(R.id.exo_info);
        if (this.infoButton != null) {
            this.infoButton.setOnClickListener(this);
        }
        this.audioButton = findViewById(R.id.vlc_exo_audio);
        if (this.audioButton != null) {
            this.audioButton.setOnClickListener(this);
        }
        this.playButton = findViewById(R.id.exo_play);
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        this.pauseButton = findViewById(R.id.exo_pause);
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        this.prevButton = findViewById(R.id.exo_prev);
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this);
        }
        this.nextButton = findViewById(R.id.exo_next);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this);
        }
        this.fastForwardButton = findViewById(R.id.exo_ffwd);
        if (this.fastForwardButton != null) {
            this.fastForwardButton.setOnClickListener(this);
        }
        this.rewindButton = findViewById(R.id.exo_rew);
        if (this.rewindButton != null) {
            this.rewindButton.setOnClickListener(this);
        }
        this.listButton = findViewById(R.id.btn_list);
        if (this.listButton != null) {
            this.listButton.setOnClickListener(this);
        }
        this.aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
        if (this.aspectRatioButton != null) {
            this.aspectRatioButton.setOnClickListener(this);
        }
        this.subtitleButton = findViewById(R.id.exo_subtitle);
        if (this.subtitleButton != null) {
            this.subtitleButton.setOnClickListener(this);
        }

        this.audioButton = findViewById(R.id.vlc_exo_audio);
        if (this.audioButton != null) {
            this.audioButton.setOnClickListener(this);
        }
        middleLayout = findViewById(R.id.middle);
        // The player title joins the video number and title with a dash. For example, video number
        // 3 and title News gives 3 - News.
        playerView.setTitle(videoNumber + " - " + videoTitle);
            activeStreamId = streamId;




        // Every newly created screen starts with the saved seek time reset to 0.
        this.seekTimePrefs = context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
        this.seekTimeEditor = this.seekTimePrefs.edit();
        this.seekTimeEditor.putString("currentSeekTime", "0");
        this.seekTimeEditor.apply();

    }


    /**
     * Keeps the menu and, as the current selection, takes the item with id empty from the submenu
     * of the item at index 1. The menu therefore needs at least two items, and the second must
     * carry a submenu, or the lookup throws. The toolbar's action menu is then centred vertically.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.toolbar.inflateMenu(R.menu.menu_search);
        this.optionsMenu = menu;
        this.selectedMenuItem = this.optionsMenu.getItem(1).getSubMenu().findItem(R.id.empty);
        TypedValue typedValue = new TypedValue();
        int mActionBarSize = 0;
        // When the theme attribute resolves, mActionBarSize becomes the theme's action bar height
        // in pixels; otherwise it stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // Only ActionMenuView children of the toolbar are touched, and their Toolbar.LayoutParams
        // gravity is set to CENTER_VERTICAL.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * Interrupts the clock thread so its loop ends, then stops playback when a player view exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clockThread is assigned near the end of onCreate, so this call needs onCreate to have
        // got that far.
        clockThread.interrupt();
        if (playerView != null) {
            playerView.stopPlayback();
        }
    }

    /**
     * CHANNEL_UP and CHANNEL_DOWN map to the next and
     * previous buttons on key down and reveal the controls. Every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int viewId;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                viewId = R.id.exo_next;
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                viewId = R.id.exo_prev;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // performClick goes through onClick, where next and previous simply reveal the controls
        // and restart the timer.
        findViewById(viewId).performClick();
        return true;
    }


    /**
     * Handles remote and media keys on release and consumes each key it matches. Unmatched keys go
     * to the superclass. isInitial is true when the event reports a repeat count of 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isInitial = event.getRepeatCount() == 0;
        switch (keyCode) {
            // MEDIA_PLAY starts playback only from a first press while paused, but it
            // always consumes the key.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (isInitial && !this.playerView.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    this.playerView.start();
                    showPauseButton();
                    this.pauseButton.requestFocus();
                }
                return true;
            // D-pad up and down act as the next and previous buttons through performClick, after
            // the controls are shown.
            case KeyEvent.KEYCODE_DPAD_UP:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_next).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_prev).performClick();
                return true;
            // Left and right restart the hide timer without showing the controls and consume the
            // key.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelHideControls();
                scheduleHideControls();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelHideControls();
                scheduleHideControls();
                return true;
            // Centre and Enter toggle the controls. With the top box visible they hide them;
            // otherwise they show them and focus pause while playing or play while paused.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    (this.playerView.isPlaying() ? this.pauseButton : this.playButton).requestFocus();
                }
                return true;
            // These keys start playback only on an initial press while paused. Every other case
            // pauses, including a repeated event while paused and any press while playing.
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isInitial && !this.playerView.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    this.playerView.start();
                    showPauseButton();
                    this.pauseButton.requestFocus();
                } else {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    this.playerView.pause();
                    showPlayButton();
                    this.playButton.requestFocus();
                }
                return true;
            // Stop and pause keys only pause; nothing is stopped or released here. They act only
            // on an initial press while the player is playing, and the key is consumed either way.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isInitial && this.playerView.isPlaying()) {
                    cancelHideControls();
                    showControls();
                    scheduleHideControls();
                    this.playerView.pause();
                    showPlayButton();
                    this.playButton.requestFocus();
                }
                return true;
            // Rewind and step-back keys click the rewind button. showControls runs first so the
            // control row is visible when onClick checks it, and the press adds -10 s to the
            // batched seek only while playing.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_rew).performClick();
                return true;
            // Fast-forward and step-forward keys click the fast-forward button. The controls are
            // shown first for the same visibility check, and each press adds 10 s to the batched
            // seek.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                cancelHideControls();
                showControls();
                scheduleHideControls();
                findViewById(R.id.exo_ffwd).performClick();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {


        return false;
    }




    /**
     * Collapses the search first, whatever item was chosen. Home starts the dashboard and closes
     * this screen, and settings opens on top of it. Logout, the channel and VOD reload, and the
     * guide reload each ask for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        collapseSearch();
        selectedMenuItem = menuItem;
        int selectedMenuItemId = menuItem.getItemId();
        if (selectedMenuItemId == R.id.nav_home) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
        }
        if (selectedMenuItemId == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (selectedMenuItemId == R.id.action_logout1) {
            if (this.context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.AlertDialogCustom);
                builder.setTitle(getResources().getString(R.string.logout_title)).setMessage(getResources().getString(R.string.logout_message)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.logoutUser(NSTIJKPlayerArchiveActivity.this.context);
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
        // The search item installs its query listener and returns true at once. The other items
        // fall through to the superclass call at the end.
        if (selectedMenuItemId == R.id.action_search) {
            searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setQueryHint(getResources().getString(R.string.search_channel));
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String text) {
                    // A set flag comes from collapseSearch. That one change is skipped and the
                    // flag cleared, so later typing filters again.
                    if (suppressSearch) {
                        suppressSearch = false;
                        return false;
                    }
                    noRecordText.setVisibility(View.GONE);
                    // Filtering runs only when an adapter exists and the no-stream message is not
                    // on screen.
                    if (channelAdapter != null && noStreamText != null && noStreamText.getVisibility() != View.VISIBLE) {
                        channelAdapter.getFilter().filter(text);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            return true;
        }

        // Channels and VOD are reloaded only when Yes is tapped; No cancels the dialog with
        // nothing reloaded.
        if (selectedMenuItemId == R.id.menu_load_channels_vod1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            alertDialogBuilder.setIcon(R.drawable.questionmark);

            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.reloadChannelsAndVod(context);
                }
            });

            alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }


        // Same confirmation flow as above, except that Yes calls AppUtils.reloadTvGuide.
        if (selectedMenuItemId == R.id.menu_load_tv_guide1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            alertDialogBuilder.setIcon(R.drawable.questionmark);

            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.reloadTvGuide(context);
                }
            });

            alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Starts playback each time the screen comes to the front. It sets the source to baseUrl plus
     * activeStreamId, a dot and allowedFormat, so stream id 42 with format ts gives a URL ending
     * in 42.ts. It then starts the player and shows the controls with a fresh hide timer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The saved language is applied on every resume, including the return from
        // SettingsActivity opened from the menu.
        AppUtils.applySavedLanguage(context);
        collapseSearch();
        if (this.playerView != null) {
            this.playerView.hideSystemUi();
            this.playerView.setVideoSource(Uri.parse(baseUrl + this.activeStreamId + "." + this.allowedFormat),this.isFullScreen,videoTitle,stopTime);
            // These four player fields are reset together, so completion and retry state from an
            // earlier run does not carry into the new start.
            this.playerView.newStream = true;
            this.playerView.completed = false;
            this.playerView.retryCount = 0;
            this.playerView.retrying = false;
            this.playerView.start();
            resetPlayerUi();
        }



    }

    /**
     * Saves the current position under currentSeekTime before anything changes the player, so the
     * stored value is where playback was when the screen left the front.
     */
    @Override
    protected void onStop() {
        if (this.playerView != null) {
            long seekTime = this.playerView.getCurrentPosition();
            this.seekTimePrefs = context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
            this.seekTimeEditor = this.seekTimePrefs.edit();
            this.seekTimeEditor.putString("currentSeekTime", String.valueOf(seekTime));
            this.seekTimeEditor.apply();
            // With background play off, the player is stopped, released and taken out of
            // background play. With it on, enterBackground is called and the player is kept.
            if (!this.playerView.isBackgroundPlayEnabled()) {
                this.playerView.stopPlayback();
                this.playerView.release(true);
                this.playerView.stopBackgroundPlay();
            } else {
                this.playerView.enterBackground();
            }
            // Ends the native profiling begun in onCreate. It runs only when a player view exists.
            IjkMediaPlayer.native_profileEnd();
        }
        super.onStop();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Flips only between VISIBLE and GONE. An INVISIBLE view is left as it is.
     */
    public void toggleView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Background ticker that refreshes the clock about twice a second. It loops until its thread
     * is interrupted, which onDestroy does. An InterruptedException re-sets the
     * interrupt flag so the loop condition sees it and exits. Any other exception is swallowed so
     * one failed refresh does not end the loop.
     */
    class ClockTicker implements Runnable {
        ClockTicker() {
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    updateDateTime();
                    // Sleeping 500 ms between updates means the shown clock can lag real time by
                    // up to about half a second.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e2) {
                }
            }
        }
    }


}
