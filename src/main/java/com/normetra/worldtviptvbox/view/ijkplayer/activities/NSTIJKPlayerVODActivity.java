/*
 * Plays video-on-demand items from the list held by PlaylistHolder in an IJK-based video view,
 * with on-screen controls driven by touch and remote keys. onCreate reads login preferences to
 * build the base stream URL, wires views and click listeners, then hands control to playVodAt.
 * playVodAt picks the item whose number matches the intent's VIDEO_NUM and either starts it or
 * offers resume and start over when a stored position exists. Next and previous move a wrapping
 * window index on the player and load the new item after 1.5 s, while rewind and forward collect
 * 10 s steps into one seek. SharedPreferences files record the current item, its list index and
 * the last seek time, and onStop writes the position to two ResumeStore objects before it stops or
 * backgrounds playback.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.animation.ObjectAnimator;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.normetra.worldtviptvbox.miscelleneious.common.AppConfig;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.model.CategoryInfo;
import com.normetra.worldtviptvbox.model.ChannelItem;
import com.normetra.worldtviptvbox.model.PlaylistHolder;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.ResumeStore;
import com.normetra.worldtviptvbox.view.activity.NewDashboardActivity;
import com.normetra.worldtviptvbox.view.activity.SettingsActivity;
import com.normetra.worldtviptvbox.view.adapter.ChannelAdapter;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.ClientInfo;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.DeviceProfile;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.EpgSettings;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.LicenseProvider;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.MediaConfig;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.MediaControllerView;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerVOD;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.StreamPathProvider;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.TimeParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NSTIJKPlayerVODActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Static, so every instance shares it; onCreate points it at the "timeFormat" preferences and
     * reads the pattern used to build userTimeFormatter.
     */
    private static SharedPreferences timeFormatPrefs;

    public LinearLayout seekbarTimeLayout;
    public RelativeLayout middleLayout;
    public String allowedFormat;
    public RelativeLayout categoriesLayout;
    public TextView categoriesView;
    /**
     * Stream id of the item now playing or waiting to load. playVodAt, playVodItem, next and
     * previous set it, and onStop saves the playback position under this id.
     */
    public int currentVideoId;
    /**
     * These flags are static, so every instance of the activity shares them. isActivityActive is
     * set at class load and in onCreate, and cleared in onStop and onDestroy; onResume rebuilds
     * playback only while it is false.
     */
    private static boolean isSeekEnabled;
    private static boolean isFirstLaunch;
    private static boolean isActivityActive;
    private static String appLabel;
    RecyclerView recyclerView;
    public Context context;
    SearchView searchView;
    private static String packageName;
    Toolbar toolbar;
    AppBarLayout appBar;
    /**
     * Holds the delayed load posted by next and previous. Each new press and each onStop removes
     * everything queued here, so only the last selection within 1.5 s is loaded.
     */
    Handler channelHandler;
    /**
     * Carries the single pending task that hides the controls after 7 s. Callers clear it before
     * they post a new one, so the countdown restarts on each interaction.
     */
    Handler hideHandler;
    Handler idleHandler;
    Handler refreshHandler;
    Handler timerHandler;
    /**
     * seekHandler runs the delayed seek for rewind and forward, and seekResetHandler later clears
     * the accumulated offset and the overlay; each press empties both queues before it posts
     * again.
     */
    Handler seekHandler;
    Handler seekResetHandler;
    RelativeLayout settingsLayout;
    RelativeLayout skyLayout;
    RelativeLayout footerInfoLayout;
    RelativeLayout videoBoxLayout;
    LinearLayout hideLayoutOne;
    LinearLayout hideLayoutFour;
    RelativeLayout hideLayoutFive;
    RelativeLayout hideLayoutSix;
    DateFormat dateTimeFormatter;
    /**
     * infoPrefix and overlayText are decoded in onCreate. playVodAt joins them after stringCode to
     * build the status text it shows when it blocks playback.
     */
    String infoPrefix;
    String overlayText;
    LinearLayout channelJumpLayout;
    TextView channelJumpText;
    TextView noStreamText;
    TextView noRecordText;
    SurfaceView subtitleSurface;
    LinearLayout statusLayout;
    TextView statusText;
    TextView displayText;
    SeekBar seekBar;
    IptvDatabaseHelper iptvDb;
    ChannelAdapter vodAdapter;
    String sourceTag = "";
    String resultTag = "";
    ProgressBar loadingBar;
    /**
     * Both codes are decoded in onCreate. playVodAt compares expectedCode with the app label and
     * currentCode with the package name, and runs that comparison only when neither is null.
     */
    String expectedCode;
    String currentCode;
    /**
     * Set once in onCreate to the creation time; playVodAt formats it as the later date in its day
     * count.
     */
    Date currentDate;
    //EPG
    LinearLayout epgBoxOne;
    LinearLayout epgBoxTwo;
    LinearLayout epgBoxThree;
    LinearLayout epgBoxFour;
    TextView epgProgramOne;
    TextView epgProgramTwo;
    TextView epgProgramThree;
    TextView epgProgramFour;
    TextView epgDateOne;
    TextView epgDateTwo;
    TextView epgDateThree;
    TextView epgDateFour;
    LinearLayout noGuideLayout;
    LinearLayout epgLoader;
    public ImageView channelLogo;
    public TextView currentProgram;
    public TextView currentTime;
    public TextView nextProgram;
    public TextView nextProgramTime;
    /**
     * Prefix of every stream URL. A stream is opened as baseUrl + streamId + "." + extension, so
     * id 42 with extension mkv is requested as baseUrl + "42.mkv".
     */
    public String baseUrl;
    private ArrayList<CategoryInfo> filteredList;
    private ArrayList<ChannelItem> recentList;
    private ArrayList<ChannelItem> favoriteList;
    /**
     * onCreate replaces this empty list with the holder's playlist, which may be null. Next,
     * previous and onResume read it later without copying it.
     */
    private ArrayList<ChannelItem> vodList;
    private ArrayList<ChannelItem> historyList;
    private ArrayList<ChannelItem> downloadList;
    private AppCompatImageView categoryBackButton;
    private AppCompatImageView categoryForwardButton;
    private ArrayList<CategoryInfo> searchResults;
    private CategoryDatabase categoryDatabase;
    /**
     * Editors for the "currentlyPlayingVideo" and "currentlyPlayingVideoPosition" files. The play
     * methods and the next and previous handlers write the current stream id and list index
     * through them.
     */
    private SharedPreferences.Editor playingVideoEditor;
    private SharedPreferences.Editor playingPositionEditor;
    private PopupWindow subtitlePopup;
    /**
     * Editors for the stored subtitle, audio and video track choices. They are cleared in onCreate
     * and again before each delayed next or previous load, so a new item starts with no stored
     * track.
     */
    private SharedPreferences.Editor subtitleTrackEditor;
    private SharedPreferences.Editor audioTrackEditor;
    private SharedPreferences.Editor videoTrackEditor;
    private TextView overlayInfoText;
    private NSTIJKPlayerVOD videoPlayer;
    private MediaControllerView mediaController;
    /**
     * Re-fetched before each use for the "currentSeekTime" file, which holds the last position as
     * a string and a "backpressedused" flag.
     */
    private SharedPreferences seekPrefs;
    SharedPreferences.Editor codecEditor;
    AlertDialog resumeDialog;
    private SharedPreferences loginPrefs;
    private SharedPreferences loginPrefsAlt;
    private SharedPreferences codecPrefs;
    private SharedPreferences formatPrefs;
    private SharedPreferences playingVideoPrefs;
    private SharedPreferences playingPositionPrefs;
    private SharedPreferences subtitleTrackPrefs;
    private SharedPreferences audioTrackPrefs;
    private SharedPreferences videoTrackPrefs;
    private SimpleDateFormat userTimeFormatter;
    private ArrayList<CategoryInfo> categoryList;
    private SharedPreferences.Editor seekTimeEditor;
    /**
     * Starts at -1, but onCreate overwrites it with the intent extra, which defaults to 0. From
     * then on the -1 test in onStop holds whenever the stored position is not -1.
     */
    private int openedStreamId = -1;
    /**
     * Two stores built on the same context. saveStreamPosition writes to progressStore,
     * saveSeekPosition writes to resumeStore, and every read in this class goes through
     * resumeStore.
     */
    private ResumeStore progressStore;
    private ResumeStore resumeStore;
    private ImageView cancelIcon;
    private TextView movieIdText;
    private Button resumeButton;
    private Button startOverButton;
    private ArrayList<ChannelItem> sortedList;

    /**
     * Starts true and is set false only in playVodAt when its date and identity check fails.
     * Nothing in this class sets it back, so every later start through this flag is skipped for
     * the rest of the activity's life.
     */
    private Boolean isPlaybackAllowed = true;
    public View listButton;
    public View playButton;
    public View audioButton;
    public View subtitleButton;
    public View infoButton;
    public View hardwareDecoderButton;
    public View softwareDecoderButton;
    public View pauseButton;
    public View nextButton;
    public View prevButton;
    public View rewindView;
    public View fastForwardView;
    public View aspectButton;
    TextView dateText;
    TextView timeText;
    TextView videoWidthText;
    TextView videoHeightText;
    TextView videoMarginRightText;
    TextView noAudioTrackText;
    TextView noSubtitleTrackText;
    TextView noVideoTrackText;
    View subtitleDelayPlusView;
    View subtitleDelayMinusView;
    TextView subtitleDelayText;
    Button browseSubtitleButton;
    SimpleDateFormat timestampFormatter;
    boolean isNotified = false;
    ProgressBar progressLoader;
    ProgressBar listLoader;
    boolean isDefaultShown = true;
    boolean skipNextQuery = false;
    boolean isNoRecordVisible = false;
    public boolean autoStart = true;
    public long hideDelay = 2500L;
    public boolean isPlayerVisible = true;
    private int restartCount = 0;
    private ArrayList<String> urlList = new ArrayList<>();
    public boolean isListVisible = true;
    public boolean isFullScreen = false;
    public boolean isChannelChanging = false;
    public boolean isOverlayVisible = false;
    public boolean isInfoVisible = true;
    /**
     * playVodAt and playVodItem reset the player's window index to this value, which is 0 in this
     * code. Next and previous then step from that index through nextWindow and previousWindow.
     */
    private int startWindowIndex = 0;
    private Boolean hasPendingStart = false;
    private String movieUrl = "";
    /**
     * Number (not list index) of the item to play, taken from the intent's VIDEO_NUM. Next and
     * previous replace it with the parsed number of the new item, and findListIndex maps it back
     * to an index.
     */
    private int videoNumber = 0;
    /**
     * Milliseconds asked for by pending rewind and forward presses: positive means forward,
     * negative means back. It returns to 0 three seconds after the last seek.
     */
    private int seekOffset = 0;
    // The part of seekOffset that a seek has already applied.
    private int appliedSeekOffset = 0;
    /**
     * Runs ClockUpdater; onDestroy interrupts it to end its loop.
     */
    private Thread clockThread;
    LinearLayout seekOverlay;
    TextView seekOverlayText;
    StringBuilder textBuilder = new StringBuilder();
    int selectedIndex = -1;

    /**
     * optionsMenu keeps the menu passed to onCreateOptionsMenu. selectedMenuItem starts as the
     * submenu item R.id.empty there and becomes the last item chosen in onOptionsItemSelected.
     */
    Menu optionsMenu;
    MenuItem selectedMenuItem;

    static {
        isActivityActive = true;
    }

    /**
     * Parses both strings with the given formatter and returns the whole days from oldDate to
     * newDate. TimeUnit.convert truncates toward zero, so a gap of 60 hours gives 2 and a gap of
     * -60 hours gives -2. A parse failure is printed and yields 0.
     */
    public static long daysBetween(SimpleDateFormat timestampFormatter, String oldDate, String newDate) {
        try {
            long diff = timestampFormatter.parse(newDate).getTime() - timestampFormatter.parse(oldDate).getTime();
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Loads the application's label through the package manager and returns it as a String;
     * onCreate stores it in appLabel for the check in playVodAt.
     */
    public static String getAppName(Context applicationContext) {
        return String.valueOf(applicationContext.getApplicationInfo().loadLabel(applicationContext.getPackageManager()));
    }

    /**
     * Reads the saved position for this stream id, keyed as a string, and profile from
     * resumeStore. playVodAt treats 0 as "start fresh" and any positive value as "offer resume".
     */
    private int getStoredProgress(int vodId, int profileId) {
        return resumeStore.getProgress(String.valueOf(vodId), profileId);
    }

    /**
     * Writes the position under the stream id with type "movie" to progressStore; nothing happens
     * when the store is null.
     */
    private void saveStreamPosition(int streamId, long position) {
        if (progressStore != null)
            progressStore.savePosition(String.valueOf(streamId), "movie", false, position);
    }

    /**
     * Same write as saveStreamPosition but into resumeStore, which is the store getStoredProgress
     * and getStoredResume read back.
     */
    private void saveSeekPosition(int streamId, long position) {
        if (resumeStore != null)
            resumeStore.savePosition(String.valueOf(streamId), "movie", false, position);
    }

    /**
     * Fetches the stored item whose seek time the resume button uses as the start position.
     */
    private ChannelItem getStoredResume(int streamId, int profileId) {
        return resumeStore.getResumeItem(String.valueOf(streamId), profileId);
    }

    @SuppressLint("ResourceType")
    private void showSubtitlePopup(Context context) {
        if (videoPlayer != null) {
            // The track chooser fills the popup's radio groups. The popup is full screen,
            // focusable for D-pad input, and centred horizontally.
            RadioGroup subtitleRadioGroup = findViewById(R.id.subtitle_radio_group);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View view = inflater.inflate(R.layout.subtitle_layout, subtitleRadioGroup);
            subtitlePopup = new PopupWindow(context);
            subtitlePopup.setContentView(view);
            subtitlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            subtitlePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            subtitlePopup.setFocusable(true);
            subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    if (videoPlayer != null) {
                        videoPlayer.hideSystemUi();
                    }
                }
            });
            RelativeLayout subtitleLayout = view.findViewById(R.id.rl_subtitle_layout);
            RadioGroup subtitleButtonGroup = view.findViewById(R.id.subtitle_radio_group);
            RadioGroup audioButtonGroup = view.findViewById(R.id.audio_radio_group);
            RadioGroup videoButtonGroup = view.findViewById(R.id.video_radio_group);
            // These fields point into the popup's layout and are replaced each time the popup is
            // built; no listeners are attached to the delay or browse views here.
            noAudioTrackText = view.findViewById(R.id.tv_no_audio_track);
            noSubtitleTrackText = view.findViewById(R.id.tv_no_subtitle_track);
            noVideoTrackText = view.findViewById(R.id.tv_no_video_track);
            subtitleDelayPlusView = view.findViewById(R.id.subtitle_delay_plus);
            subtitleDelayText = view.findViewById(R.id.subtitle_delay_ms);
            subtitleDelayMinusView = view.findViewById(R.id.subtitle_delay_minus);
            browseSubtitleButton = view.findViewById(R.id.bt_browse_subtitle);
            if (videoPlayer != null) {
                // The player fills the three radio groups and uses the "no track" texts when a
                // type has no tracks.
                videoPlayer.showTrackSelection(videoButtonGroup, audioButtonGroup, subtitleButtonGroup, subtitlePopup, noVideoTrackText, noAudioTrackText, noSubtitleTrackText);
            }
            subtitlePopup.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Shows the non-cancelable resume prompt. Both buttons reload the stream through
     * setVideoStream with start 0L and differ only in resumePosition: resume passes the stored
     * seek time, start over passes 0. The list, index and videoNumber are handed on to the player
     * so it keeps the list context.
     */
    private void showResumeDialog(NSTIJKPlayerVODActivity context, int streamId, String streamExtension, String streamName, int videoNum, String streamCover, final ArrayList<ChannelItem> list, int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialogbox);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoPlayer != null) {
                    videoPlayer.hideSystemUi();
                }
            }

        });
        // movieIdText shows "id-name", for example "42-Title" for stream 42.
        View resumeDialogView = LayoutInflater.from(NSTIJKPlayerVODActivity.this).inflate(R.layout.layout_resume_player, null);
        movieIdText = resumeDialogView.findViewById(R.id.tv_movie_id);
        resumeButton = resumeDialogView.findViewById(R.id.bt_resume);
        cancelIcon = resumeDialogView.findViewById(R.id.iv_cancel);
        // The cancel icon makes the dialog cancelable and calls onBackPressed twice. When the
        // control bar is showing, the first call only hides it and the second leaves the activity;
        // each call also resets the stored seek time to "0".
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeDialog.setCancelable(true);
                onBackPressed();
                onBackPressed();
                resumeDialog.dismiss();
            }
        });
        startOverButton = resumeDialogView.findViewById(R.id.bt_start_over);
        if (movieIdText != null)
            movieIdText.setText(streamId + "-" + streamName);

        if (resumeButton != null) {
            // Each control gets its own FocusScaleListener, which scales the focused view and
            // swaps backgrounds by the view's tag.
            resumeButton.setOnFocusChangeListener(new FocusScaleListener(resumeButton));
        }
        if (startOverButton != null) {
            startOverButton.setOnFocusChangeListener(new FocusScaleListener(startOverButton));
        }
        if (cancelIcon != null) {
            cancelIcon.setOnFocusChangeListener(new FocusScaleListener(cancelIcon));
        }
        assert resumeButton != null;
        // Focus starts on Resume, so pressing OK on a remote picks resume by default.
        resumeButton.requestFocus();
        resumeButton.setOnClickListener(new View.OnClickListener() {
            // Playback starts only while isPlaybackAllowed holds, but the dialog is dismissed
            // either way. getStoredResume must return a stored item here.
            public void onClick(View view) {
                // getStoredResume must return non-null, or getSeekTime() throws here.
                ChannelItem resumeItem = getStoredResume(streamId, AccountUtils.getUserId(context));
                long resumePosition = resumeItem.getSeekTime();
                if (videoPlayer != null && isPlaybackAllowed) {
                    videoPlayer.setVideoStream(Uri.parse(baseUrl + streamId + "." + streamExtension), isFullScreen, streamName, 0L, streamId, streamCover, list, position, videoNumber);
                    // The resume flags are set after setVideoStream and before start; resumed is
                    // set only after start returns.
                    videoPlayer.resumeRequested = true;
                    videoPlayer.resumePosition = resumePosition;
                    videoPlayer.newStream = true;
                    videoPlayer.progressSaving = true;
                    videoPlayer.completed = false;
                    videoPlayer.retryCount = 0;
                    videoPlayer.retrying = false;
                    videoPlayer.start();
                    videoPlayer.resumed = true;

                }
                resumeDialog.dismiss();
            }
        });
        startOverButton.setOnClickListener(new View.OnClickListener() {
            // Unlike Resume, this path loads the stream without checking isPlaybackAllowed. The
            // stored item is read, but its seek time is discarded.
            public void onClick(View view) {
                videoPlayer.setVideoStream(Uri.parse(baseUrl + streamId + "." + streamExtension), isFullScreen, streamName, 0L, streamId, streamCover, list, position, videoNumber);
                ChannelItem resumeItem = getStoredResume(streamId, AccountUtils.getUserId(context));
                resumeItem.getSeekTime();
                if (videoPlayer != null) {
                    videoPlayer.resumeRequested = true;
                    videoPlayer.newStream = true;
                    videoPlayer.resumePosition = 0;
                    videoPlayer.progressSaving = true;
                    videoPlayer.completed = false;
                    videoPlayer.retryCount = 0;
                    videoPlayer.retrying = false;
                    videoPlayer.start();
                }
                resumeDialog.dismiss();
            }
        });
        dialogBuilder.setView(resumeDialogView);
        resumeDialog = dialogBuilder.create();
        // Copies the dialog window's current attributes and overrides only the size: full width
        // and content height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(resumeDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // show() has to run before setAttributes, because the dialog window's size only takes
        // effect once the window exists. The second show() on an already visible dialog changes
        // nothing.
        resumeDialog.show();
        resumeDialog.getWindow().setAttributes(layoutParams);
        resumeDialog.setCancelable(false);
        resumeDialog.show();
    }

    /**
     * First-launch path for an item. It finds the list index for videoNum, records the stream id
     * and index in preferences, runs the date and identity check, sets the title to "num - name"
     * and resets the player. It then starts at 0 when no progress is stored, or shows the resume
     * dialog when progress is positive. For numbers 5, 7 and 9 with videoNum 7, the index is 1; a
     * videoNum with no match plays index 0.
     */
    private void playVodAt(final ArrayList<ChannelItem> vodList, int videoNum) {
        if (vodList != null) {
            if (vodList.size() > 0) {
                int index = findListIndex(vodList, videoNum);
                String vodName = vodList.get(index).getName();
                String vodNum = vodList.get(index).getNum();
                // Decoded text used only as the first part of the status message when playback is
                // blocked.
                String stringCode = AppUtils.decodeText(StreamPathProvider.getFirstPart() + StreamPathProvider.getSecondPart());
                String logo = vodList.get(index).getStreamIcon();
                int streamId = AppUtils.parseNumber(vodList.get(index).getStreamId());
                String streamExtension = vodList.get(index).getContainerExtension();
                videoPlayer.setCurrentWindowIndex(startWindowIndex);

                if (playingVideoEditor != null) {
                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(vodList.get(index).getStreamId()));
                    playingVideoEditor.apply();
                }

                if (playingPositionEditor != null) {
                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index));
                    playingPositionEditor.apply();
                }

                // Left to right: the whole days from TimeParser.getTime(context) to currentDate
                // must reach EpgSettings.getDayLimit(), both decoded codes must be non-null, and
                // either the app label must differ from expectedCode or the package name must
                // differ from currentCode. Both dates pass through the same "yyyy/MM/dd HH:mm:ss"
                // pattern, so milliseconds drop out of the count. When the whole condition holds,
                // playback stays disabled for this activity and the status text replaces the video
                // view.
                if (daysBetween(timestampFormatter, timestampFormatter.format(new Date(TimeParser.getTime(context))), dateTimeFormatter.format(currentDate)) >= EpgSettings.getDayLimit()
                        && expectedCode != null && currentCode != null
                        && (!appLabel.equals(expectedCode) || expectedCode != null && currentCode != null && !packageName.equals(currentCode))) {
                    isPlaybackAllowed = false;
                    videoPlayer.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusText.setText(stringCode + infoPrefix + overlayText);
                }
                currentVideoId = streamId;
                videoPlayer.setTitle(vodNum + " - " + vodName);
                // Both branches copy the player's full-screen flag into isFullScreen;
                // setVideoStream receives it.
                if (videoPlayer.getFullScreenValue()) {
                    isFullScreen = videoPlayer.getFullScreenValue();
                } else {
                    isFullScreen = false;
                }
                // The player is reset and its retry state cleared before either branch, so neither
                // the fresh start nor the resume dialog inherits the previous stream's state.
                videoPlayer.resetPlayback();
                videoPlayer.retryCount = 0;
                videoPlayer.retrying = false;
                videoPlayer.newStream = true;

                // Progress is read for the current profile. Zero starts at 0L; a positive value
                // shows the dialog unless the activity is finishing; a negative value starts
                // nothing.
                int stopPosition = getStoredProgress(streamId, AccountUtils.getUserId(context));
                if (stopPosition == 0) {
                    if (isPlaybackAllowed) {
                        videoPlayer.setVideoStream(Uri.parse(baseUrl + streamId + "." + streamExtension), isFullScreen, vodName, 0L, streamId, logo, vodList, index, videoNum);
                        videoPlayer.progressSaving = true;
                        videoPlayer.newStream = true;
                        videoPlayer.completed = false;
                        videoPlayer.retryCount = 0;
                        videoPlayer.retrying = false;
                        videoPlayer.start();
                        hideControls();
                    }
                } else if (stopPosition > 0 && !isFinishing()) {
                    if (isPlaybackAllowed) {
                        seekPrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
                        showResumeDialog(NSTIJKPlayerVODActivity.this, streamId, streamExtension, vodName, videoNum, logo, vodList, index);
                    }

                }
                hideControls();
            }
        }
    }

    /**
     * Same lookup and bookkeeping as playVodAt, but without the date and identity check and
     * without the resume dialog: the item always starts from 0 when playback is allowed. onResume
     * uses it after the activity was stopped.
     */
    private void playVodItem(final ArrayList<ChannelItem> vodList, int videoNum) {
        if (vodList != null) {
            if (vodList.size() > 0) {
                int index = findListIndex(vodList, videoNum);
                String vodName = vodList.get(index).getName();
                String vodNum = vodList.get(index).getNum();
                String logo = vodList.get(index).getStreamIcon();
                int streamId = AppUtils.parseNumber(vodList.get(index).getStreamId());
                String streamExtension = vodList.get(index).getContainerExtension();
                videoPlayer.setCurrentWindowIndex(startWindowIndex);

                if (playingVideoEditor != null) {
                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(vodList.get(index).getStreamId()));
                    playingVideoEditor.apply();
                }

                if (playingPositionEditor != null) {
                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(index));
                    playingPositionEditor.apply();
                }
                currentVideoId = streamId;
                videoPlayer.setTitle(vodNum + " - " + vodName);
                if (videoPlayer.getFullScreenValue()) {
                    isFullScreen = videoPlayer.getFullScreenValue();
                } else {
                    isFullScreen = false;
                }
                videoPlayer.resetPlayback();

                if (isPlaybackAllowed) {
                    // Retry state and newStream are set both before and after setVideoStream, so
                    // whatever setVideoStream leaves in them is overwritten before start runs.
                    videoPlayer.retryCount = 0;
                    videoPlayer.retrying = false;
                    videoPlayer.newStream = true;
                    videoPlayer.setVideoStream(Uri.parse(baseUrl + streamId + "." + streamExtension), isFullScreen, vodName, 0L, streamId, logo, vodList, index, videoNum);
                    videoPlayer.progressSaving = true;
                    videoPlayer.newStream = true;
                    videoPlayer.completed = false;
                    videoPlayer.retryCount = 0;
                    videoPlayer.retrying = false;
                    videoPlayer.start();
                }
                hideControls();
            }
        }
    }

    /**
     * Hides the controls 7000 ms after the call and keeps the watermark visible when it is
     * enabled. Callers run cancelHideOverlay first, so at most one hide is pending.
     */
    private void scheduleHideOverlay() {
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControls();
                if (AppConfig.watermarkEnabled) {
                    findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
                }
            }
        }, 7000);
    }

    /**
     * Removes every task queued on hideHandler, which holds only the hide task, so the controls
     * stay up until the next schedule.
     */
    private void cancelHideOverlay() {
        hideHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Used once playback starts: the pause button replaces the play button, so the visible button
     * always offers the opposite action.
     */
    private void showPauseState() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used once playback pauses: the play button comes back in place of the pause button.
     */
    private void showPlayState() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the player's current position as a string under "currentSeekTime"; the decoder switch
     * calls it before it reloads the video.
     */
    private void saveCurrentSeekTime() {
        if (videoPlayer != null) {
            long seekTime = videoPlayer.getCurrentPosition();
            seekPrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekPrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(seekTime));
            seekTimeEditor.apply();
        }
    }

    /**
     * Steps the player's window index back and wraps from 0 to the last item; with 4 items, 0
     * becomes 3 and 2 becomes 1.
     */
    private void previousWindow() {
        int windowIndex = videoPlayer.getCurrentWindowIndex();
        if (windowIndex == 0) {
            videoPlayer.setCurrentWindowIndex(vodList.size() - 1);
        } else {
            videoPlayer.setCurrentWindowIndex(windowIndex - 1);
        }
    }

    /**
     * Steps the window index forward and wraps from the last item to 0; with 4 items, 3 becomes 0.
     */
    private void nextWindow() {
        int windowIndex = videoPlayer.getCurrentWindowIndex();
        if (windowIndex == vodList.size() - 1) {
            videoPlayer.setCurrentWindowIndex(0);
        } else {
            videoPlayer.setCurrentWindowIndex(windowIndex + 1);
        }
    }

    /**
     * Collapsing the search view fires a query-text change. skipNextQuery makes the listener
     * ignore that one event instead of filtering with an empty query. The no-record text is hidden
     * unless isNoRecordVisible is set.
     */
    private void collapseSearch() {
        skipNextQuery = true;
        toolbar.collapseActionView();
        if (noRecordText != null) {
            if (!isNoRecordVisible) {
                noRecordText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first item whose parsed number equals position.
     * Duplicates resolve to the first match, and no match returns 0, so an unknown number plays
     * the first item.
     */
    public int findListIndex(ArrayList<ChannelItem> channels, int position) {
        for (int i = 0; i < channels.size(); i++) {
            if (AppUtils.parseNumber(channels.get(i).getNum()) == position) {
                return i;
            }

        }
        return 0;
    }

    /**
     * Used when the playlist is null or empty: hides the controls and subtitle surface, shows the
     * "no channel" status and hides the watermark.
     */
    public void showNoChannelStatus() {
        hideControls();
        if (subtitleSurface != null) {
            subtitleSurface.setVisibility(View.GONE);
        }
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.no_channel_found));
        if (AppConfig.watermarkEnabled) {
            findViewById(R.id.watrmrk).setVisibility(View.GONE);
        }
    }

    /**
     * Called from the clock thread every 500 ms; the work is posted to the UI thread because it
     * touches views. The time comes from AppUtils.getFormattedTime and the date from
     * AppUtils.formatDate on Date.toString(). Any exception is swallowed, so one bad tick does not
     * stop the clock.
     */
    public void refreshClock() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String clock = "";
                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = calendar.getTime();
                    String date = currentDate.toString();
                    clock = AppUtils.getFormattedTime(context);
                    String thisDate = AppUtils.formatDate(date);
                    if (timeText != null) {
                        timeText.setText(clock);
                    }
                    if (dateText != null) {
                        dateText.setText(thisDate);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Shows the top box, the control row and the seek bar row. The top box's visibility is what
     * back and OK test for "controls showing", while onClick tests the control row.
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
     * Hides the same three views; the watermark stays visible when it is enabled, so it shows
     * whether or not the controls do.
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
     * Brings the player back to its normal state: system UI hidden, render view visible, settings
     * panel gone and full-screen mode reapplied. It then shows the controls and restarts the 7 s
     * hide timer.
     */
    public void restorePlayerView() {
        videoPlayer.hideSystemUi();
        if (videoPlayer != null) {
            if (videoPlayer.renderView != null) {
                videoPlayer.renderView.setVisibility(View.VISIBLE);
            }
        }
        settingsLayout.setVisibility(View.GONE);
        videoPlayer.setFullScreenMode(isFullScreen);
        cancelHideOverlay();
        showControls();
        scheduleHideOverlay();
    }

    /**
     * Always resets the stored seek time to "0" and sets "backpressedused" before anything else.
     * When the top box is showing, this press only hides the controls; a later press leaves with
     * the fade transition.
     */
    @Override
    public void onBackPressed() {
        if (context != null) {
            seekPrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekPrefs.edit();
            seekTimeEditor.putString("currentSeekTime", "0");
            seekTimeEditor.putBoolean("backpressedused", true);
            seekTimeEditor.apply();
        }
        if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
            hideControls();
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Wires preferences, views and handlers, then plays the item chosen by the intent. seekBar and
     * displayText must be looked up before setupPlayer, which receives them, and the playlist is
     * read only after all views and decoded texts are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nst_vlc_player_vod);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        context = this;
        progressStore = new ResumeStore(context);
        resumeStore = new ResumeStore(context);
        loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsAlt = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        codecPrefs = context.getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
        formatPrefs = context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);

        playingVideoPrefs = getSharedPreferences("currentlyPlayingVideo", Context.MODE_PRIVATE);
        playingVideoEditor = playingVideoPrefs.edit();

        playingPositionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", Context.MODE_PRIVATE);
        playingPositionEditor = playingPositionPrefs.edit();

        subtitleTrackPrefs = context.getSharedPreferences("currentSubtitleTrack", Context.MODE_PRIVATE);
        audioTrackPrefs = context.getSharedPreferences("currentAudioTrack", Context.MODE_PRIVATE);
        videoTrackPrefs = context.getSharedPreferences("currentVideoTrack", Context.MODE_PRIVATE);

        audioTrackEditor = audioTrackPrefs.edit();
        videoTrackEditor = videoTrackPrefs.edit();
        subtitleTrackEditor = subtitleTrackPrefs.edit();

        // The stored audio, video and subtitle choices are wiped so each session starts with the
        // default tracks.
        audioTrackEditor.clear();
        audioTrackEditor.apply();

        videoTrackEditor.clear();
        videoTrackEditor.apply();

        subtitleTrackEditor.clear();
        subtitleTrackEditor.apply();

        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");
        allowedFormat = formatPrefs.getString("allowedFormat", "");
        String serverUrl = loginPrefs.getString("serverUrl", "");
        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://"))
            serverUrl = "http://" + serverUrl;
        loginPrefs.getString("serverPort", "");
        getIntent().getIntExtra("OPENED_STREAM_ID", 0);
        openedStreamId = getIntent().getIntExtra("OPENED_STREAM_ID", 0);

        getIntent().getIntExtra("OPENED_CAT_ID", 0);
        videoNumber = getIntent().getIntExtra("VIDEO_NUM", 0);
        getIntent().getStringExtra("STREAM_TYPE");
        getIntent().getStringExtra("VIDEO_TITLE");
        getIntent().getStringExtra("EPG_CHANNEL_ID");
        getIntent().getStringExtra("EPG_CHANNEL_LOGO");

        movieUrl = (serverUrl.endsWith("/") ? serverUrl + "movie/" : serverUrl + "/" + "movie/") + username + "/" + password + "/";
        baseUrl = AppUtils.normalizeUrl(movieUrl);
        iptvDb = new IptvDatabaseHelper(this);
        categoryDatabase = new CategoryDatabase(context);
        channelHandler = new Handler();
        hideHandler = new Handler();
        idleHandler = new Handler();
        refreshHandler = new Handler();
        timerHandler = new Handler();
        seekHandler = new Handler();
        seekResetHandler = new Handler();

        videoPlayer = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.vlcSeekbar);
        displayText = findViewById(R.id.txtDisplay);
        seekOverlay = findViewById(R.id.ll_seek_overlay);
        seekOverlayText = findViewById(R.id.tv_seek_overlay);

        // The controller must be attached before setupPlayer so the player can drive it together
        // with the seek bar and time text.
        mediaController = new MediaControllerView(this, false);

        videoPlayer.setMediaController(mediaController);
        videoPlayer.setupPlayer(NSTIJKPlayerVODActivity.this, videoPlayer, seekBar, displayText);
        loadingBar = findViewById(R.id.progressBar);
        seekbarTimeLayout = findViewById(R.id.ll_seekbar_time);
        channelLogo = findViewById(R.id.iv_channel_logo);
        currentProgram = findViewById(R.id.tv_current_program);
        currentTime = findViewById(R.id.tv_current_time);
        nextProgram = findViewById(R.id.tv_next_program);
        nextProgramTime = findViewById(R.id.tv_next_program_time);

        categoryBackButton = findViewById(R.id.btn_category_back);
        categoryForwardButton = findViewById(R.id.btn_category_fwd);

        categoriesView = findViewById(R.id.tv_categories_view);
        recyclerView = findViewById(R.id.my_recycler_view);
        progressLoader = findViewById(R.id.pb_loader);
        toolbar = findViewById(R.id.toolbar);
        noStreamText = findViewById(R.id.tv_noStream);
        noRecordText = findViewById(R.id.tv_no_record_found);
        appBar = findViewById(R.id.appbar_toolbar);
        settingsLayout = findViewById(R.id.rl_settings);
        currentCode = AppUtils.decodeText(MediaConfig.getValue());
        skyLayout = findViewById(R.id.rl_nst_player_sky_layout);

        hideLayoutOne = findViewById(R.id.ll_layout_to_hide_1);
        hideLayoutFour = findViewById(R.id.ll_layout_to_hide_4);
        hideLayoutFive = findViewById(R.id.rl_layout_to_hide_5);
        hideLayoutSix = findViewById(R.id.rl_layout_to_hide_6);
        footerInfoLayout = findViewById(R.id.rl_footer_info);
        videoBoxLayout = findViewById(R.id.rl_video_box);

        epgBoxOne = findViewById(R.id.ll_epg1_box);
        epgBoxTwo = findViewById(R.id.ll_epg2_box);
        epgBoxThree = findViewById(R.id.ll_epg3_box);
        epgBoxFour = findViewById(R.id.ll_epg4_box);
        currentDate = new Date();
        noGuideLayout = findViewById(R.id.ll_no_guide);
        epgLoader = findViewById(R.id.ll_epg_loader);
        epgDateOne = findViewById(R.id.tv_epg1_date);
        epgDateTwo = findViewById(R.id.tv_epg2_date);
        epgDateThree = findViewById(R.id.tv_epg3_date);
        epgDateFour = findViewById(R.id.tv_epg4_date);
        epgProgramOne = findViewById(R.id.tv_epg1_program);
        epgProgramTwo = findViewById(R.id.tv_epg2_program);
        epgProgramThree = findViewById(R.id.tv_epg3_program);
        epgProgramFour = findViewById(R.id.tv_epg4_program);
        dateText = findViewById(R.id.date);
        timeText = findViewById(R.id.time);
        videoWidthText = findViewById(R.id.tv_video_width);
        videoHeightText = findViewById(R.id.tv_video_height);
        videoMarginRightText = findViewById(R.id.tv_video_margin_right);
        overlayInfoText = findViewById(R.id.player_overlay_info);
        channelJumpLayout = findViewById(R.id.ll_channel_jumping);
        channelJumpText = findViewById(R.id.app_channel_jumping_text);
        seekBar = findViewById(R.id.vlcSeekbar);
        statusLayout = findViewById(R.id.app_video_status);
        statusText = findViewById(R.id.app_video_status_text);
        subtitleSurface = findViewById(R.id.subtitles_surface);
        displayText = findViewById(R.id.txtDisplay);
        listLoader = findViewById(R.id.pb_listview_loader);

        try {
            // Loads the IJK native libraries; a missing library is ignored and the rest of setup
            // continues. native_profileBegin is paired with native_profileEnd in onStop.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError unsatisfiedlinkerror) {
        }

        // Pattern shared with dateTimeFormatter, so the two dates compared in playVodAt are
        // formatted and parsed alike.
        timestampFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        toolbar.inflateMenu(R.menu.menu_search);
        appBar.requestFocusFromTouch();
        setSupportActionBar(toolbar);
        // The clock thread loops until onDestroy interrupts it.
        // Each tick posts the work to the UI thread.
        final ClockUpdater clockUpdater = new ClockUpdater();
        clockThread = new Thread(clockUpdater);
        clockThread.start();
        dateTimeFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        timeFormatPrefs = context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
        String timeFormat = timeFormatPrefs.getString("timeFormat", "");
        // Built from the saved "timeFormat" pattern, which defaults to an empty pattern when none
        // is stored.
        userTimeFormatter = new SimpleDateFormat(timeFormat, Locale.US);
        // setOnClickListener replaces any earlier listener, so the repeated lookups below still
        // leave exactly one listener, this activity, per view.
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);


        categoriesLayout = findViewById(R.id.rl_categories_view);
        categoryBackButton.setOnClickListener(this);
        categoryForwardButton.setOnClickListener(this);

        playButton = findViewById(R.id.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        prevButton = findViewById(R.id.exo_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        nextButton = findViewById(R.id.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        listButton = findViewById(R.id.btn_list);
        if (listButton != null) {
            listButton.setOnClickListener(this);
        }
        aspectButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectButton != null) {
            aspectButton.setOnClickListener(this);
        }
        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(this);
        }

        softwareDecoderButton = findViewById(R.id.exo_decoder_sw);
        if (softwareDecoderButton != null) {
            softwareDecoderButton.setOnClickListener(this);
        }
        hardwareDecoderButton = findViewById(R.id.exo_decoder_hw);
        if (hardwareDecoderButton != null) {
            hardwareDecoderButton.setOnClickListener(this);
        }

        infoButton = findViewById(R.id.exo_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }

        playButton = findViewById(R.id.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        prevButton = findViewById(R.id.exo_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        nextButton = findViewById(R.id.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        overlayText = AppUtils.decodeText(ClientInfo.getFirstPart() + ClientInfo.getSecondPart());
        fastForwardView = findViewById(R.id.exo_ffwd);
        if (fastForwardView != null) {
            fastForwardView.setOnClickListener(this);
        }
        rewindView = findViewById(R.id.exo_rew);
        if (rewindView != null) {
            rewindView.setOnClickListener(this);
        }

        listButton = findViewById(R.id.btn_list);
        if (listButton != null) {
            listButton.setOnClickListener(this);
        }
        aspectButton = findViewById(R.id.btn_aspect_ratio);
        if (aspectButton != null) {
            aspectButton.setOnClickListener(this);
        }
        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(this);
        }
        audioButton = findViewById(R.id.vlc_exo_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }

        expectedCode = AppUtils.decodeText(LicenseProvider.getValue());
        middleLayout = findViewById(R.id.middle);
        appLabel = getAppName(context);
        searchResults = new ArrayList<>();
        filteredList = new ArrayList<>();
        categoryList = new ArrayList<>();
        recentList = new ArrayList<>();
        favoriteList = new ArrayList<>();
        packageName = getApplicationContext().getPackageName();
        vodList = new ArrayList<>();
        historyList = new ArrayList<>();
        downloadList = new ArrayList<>();
        sortedList = new ArrayList<>();
        infoPrefix = AppUtils.decodeText(DeviceProfile.getFirstPart() + DeviceProfile.getSecondPart());

        // Raw cast of the shared playlist; the list may be null or empty, which shows the
        // no-channel status instead of playing.
        vodList = (ArrayList) PlaylistHolder.getInstance().getPlaylist();
        isActivityActive = true;
        if (vodList != null && vodList.size() != 0) {
            playVodAt(vodList, videoNumber);
        } else {
            showNoChannelStatus();
        }

        // Runs after playVodAt, so the stored seek time starts each session at "0".
        seekPrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
        seekTimeEditor = seekPrefs.edit();
        seekTimeEditor.putString("currentSeekTime", "0");
        seekTimeEditor.apply();
    }

    /**
     * Inflates the search menu into the toolbar and keeps the menu. getItem(1) must have a submenu
     * containing R.id.empty, which becomes the initial selectedMenuItem. The loop centres each
     * ActionMenuView in the toolbar vertically.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        toolbar.inflateMenu(R.menu.menu_search);
        optionsMenu = menu;
        MenuItem subtitleMenu = menu.getItem(1);
        selectedMenuItem = subtitleMenu.getSubMenu().findItem(R.id.empty);
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);

            if (view instanceof ActionMenuView) {
                ActionMenuView actionMenuView = (ActionMenuView) toolbar.getChildAt(i);
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) actionMenuView.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * Interrupts the clock thread so its loop ends. isActivityActive is cleared and playback
     * stopped only when the player exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockThread.interrupt();
        if (videoPlayer != null) {
            isActivityActive = false;
            videoPlayer.stopPlayback();
        }
    }

    /**
     * Channel up and down are mapped to next and previous through performClick. showControls runs
     * first because onClick changes the item only while the control row is visible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Channel up and down are handled on key down and mapped to next and previous.
            case KeyEvent.KEYCODE_CHANNEL_UP:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_next).performClick();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_prev).performClick();
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * D-pad and media keys are handled on key up. Each handled key shows the controls and restarts
     * the 7 s hide timer before it acts, so the click handlers that check visibility take their
     * action path.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Play/pause keys start playback only on a first press (repeat count 0) while paused; any
        // other press, including a repeat while paused, goes to the pause branch.
        boolean isZeroRepeat = event.getRepeatCount() == 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_next).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_prev).performClick();
                return true;
            // Left and right only restart the hide timer and consume the key-up event.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancelHideOverlay();

                scheduleHideOverlay();

                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelHideOverlay();

                scheduleHideOverlay();
                return true;
            // OK hides the controls when they are showing; otherwise it shows them and focuses
            // pause while playing or play while paused.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (findViewById(R.id.app_video_top_box).getVisibility() == View.VISIBLE) {
                    hideControls();
                    return true;
                }
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                View button = videoPlayer.isPlaying() ? pauseButton : playButton;
                button.requestFocus();
                return true;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                View focusButton;
                if (isZeroRepeat && !videoPlayer.isPlaying()) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    videoPlayer.start();
                    showPauseState();
                    focusButton = pauseButton;
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    videoPlayer.pause();
                    showPlayState();
                    focusButton = playButton;
                }
                focusButton.requestFocus();
                return true;
            // Stop and pause only pause, and only on a first press while playing; playback is
            // never released here.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isZeroRepeat && videoPlayer.isPlaying()) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    videoPlayer.pause();
                    showPlayState();
                    playButton.requestFocus();
                }
                return true;
            // Rewind and forward keys reuse the button handlers, so their presses join the same
            // accumulated seek.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_rew).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                cancelHideOverlay();
                showControls();
                scheduleHideOverlay();

                findViewById(R.id.exo_ffwd).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (isZeroRepeat && !videoPlayer.isPlaying()) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    videoPlayer.start();
                    showPauseState();
                    pauseButton.requestFocus();
                }
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * Collapses any open search first, then checks each menu id in turn. Home opens the dashboard
     * and finishes this activity, settings opens on top, and logout and the two refresh entries
     * ask for confirmation first. Search installs a listener that filters the adapter on each text
     * change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        collapseSearch();
        selectedMenuItem = item;
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
        }

        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        if (id == R.id.action_logout1) {

            if (context != null) {
                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(getResources().getString(R.string.logout_title))
                        .setMessage(getResources().getString(R.string.logout_message))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppUtils.logoutUser(context);
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        }

        if (id == R.id.action_search) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setQueryHint(getResources().getString(R.string.search_channel));
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                // Skips the one change caused by collapseSearch. Filtering runs only when an
                // adapter exists and the no-stream text is not visible.
                public boolean onQueryTextChange(String newText) {

                    if (skipNextQuery) {
                        skipNextQuery = false;
                        return false;
                    }
                    noRecordText.setVisibility(View.GONE);
                    if (vodAdapter != null) {
                        if (noStreamText != null) {
                            if (noStreamText.getVisibility() != View.VISIBLE) {
                                vodAdapter.getFilter().filter(newText);
                            }
                        }
                    }
                    return false;
                }
            });

            return true;
        }

        if (id == R.id.menu_load_channels_vod1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            alertDialog.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            alertDialog.setIcon(R.drawable.questionmark);
            alertDialog.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.reloadChannelsAndVod(context);
                }
            });
            alertDialog.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }

        if (id == R.id.menu_load_tv_guide1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
            alertDialog.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
            alertDialog.setIcon(R.drawable.questionmark);
            alertDialog.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.reloadTvGuide(context);
                }
            });
            alertDialog.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reapplies the saved language and closes the search. When the activity was stopped, the
     * current item is rebuilt through playVodItem from the start, without the resume dialog.
     * restorePlayerView runs on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applySavedLanguage(context);
        collapseSearch();
        if (videoPlayer != null) {
            videoPlayer.hideSystemUi();
            if (!isActivityActive) {
                if (vodList != null && vodList.size() != 0) {
                    playVodItem(vodList, videoNumber);
                } else {
                    showNoChannelStatus();
                }
            }
            restorePlayerView();
        }
    }

    @Override
    protected void onStop() {
        // Cleared on stop so that onResume rebuilds playback through playVodItem after returning
        // from the background; that also plays an item still waiting to load after next or previous.
        isActivityActive = false;
        channelHandler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            seekPrefs = getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekPrefs.getBoolean("backpressedused", false);
            // Position is read before playback is stopped, and stored both in preferences and in
            // the two resume stores below.
            long seekTime = videoPlayer.getCurrentPosition();
            seekPrefs = context.getSharedPreferences("currentSeekTime", Context.MODE_PRIVATE);
            seekTimeEditor = seekPrefs.edit();
            seekTimeEditor.putString("currentSeekTime", String.valueOf(seekTime));
            seekTimeEditor.apply();

            // Unless background play is enabled, playback is stopped and the player released;
            // otherwise the player switches to background mode and keeps going.
            if (!videoPlayer.isBackgroundPlayEnabled()) {
                videoPlayer.stopPlayback();
                videoPlayer.release(true);
                videoPlayer.stopBackgroundPlay();
            } else {
                videoPlayer.enterBackground();
            }
            IjkMediaPlayer.native_profileEnd();
            // Saves the position under currentVideoId, which after next or previous is the new
            // item even when its delayed load had not yet run.
            if (openedStreamId != -1 && seekTime != -1) {
                saveStreamPosition(currentVideoId, seekTime);
                saveSeekPosition(currentVideoId, seekTime);
            }
        }
        if (resumeDialog != null) {
            resumeDialog.dismiss();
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
     * Flips a view between GONE and VISIBLE; an INVISIBLE view is left unchanged.
     */
    public void toggleView(View view) {
        if ((view.getVisibility() == View.GONE))
            view.setVisibility(View.VISIBLE);
        else if (view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Most controls follow one pattern: when the control row is hidden, a click only shows the
     * controls and restarts the hide timer, and the action runs only when the row is already
     * visible. The list button acts regardless, the video box restores the player view, and the
     * audio button does nothing here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vlc_exo_audio:
                break;
            case R.id.app_video_box:
                restorePlayerView();
                break;
            case R.id.exo_play:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    if (playButton != null) {
                        // Start switches the buttons so pause is shown and focused, keeping focus
                        // on the visible button.
                        videoPlayer.start();
                        showPauseState();
                        pauseButton.requestFocus();
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            case R.id.exo_pause:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    if (pauseButton != null) {
                        videoPlayer.pause();
                        showPlayState();
                        playButton.requestFocus();
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }

                break;
            // Cancels any load still waiting from an earlier press, steps the window index back
            // and updates the title and videoNumber at once. The stream itself loads 1500 ms
            // later, so several quick presses load only the final item. currentVideoId and the
            // stored id and index change right away.
            case R.id.exo_prev:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    if (videoPlayer != null) {
                        prevButton.requestFocus();
                        channelHandler.removeCallbacksAndMessages(null);
                        previousWindow();
                        isChannelChanging = true;
                        int windowIndex = videoPlayer.getCurrentWindowIndex();
                        if (vodList != null) {
                            if (windowIndex <= vodList.size() - 1) {
                                final String vodName = vodList.get(windowIndex).getName();
                                String vodNum = vodList.get(windowIndex).getNum();
                                final String logo = vodList.get(windowIndex).getStreamIcon();
                                final String streamExtension = vodList.get(windowIndex).getContainerExtension();
                                videoPlayer.setTitle(vodNum + " - " + vodName);
                                videoNumber = AppUtils.parseNumber(vodNum);
                                videoPlayer.resetPlayback();

                                channelHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Track choices are cleared at load time so the new item
                                        // starts with default tracks.
                                        audioTrackEditor.clear();
                                        audioTrackEditor.apply();

                                        videoTrackEditor.clear();
                                        videoTrackEditor.apply();

                                        subtitleTrackEditor.clear();
                                        subtitleTrackEditor.apply();

                                        if (isPlaybackAllowed) {
                                            videoPlayer.setVideoStream(Uri.parse(baseUrl + AppUtils.parseNumber(vodList.get(windowIndex).getStreamId()) + "." + streamExtension), isFullScreen, vodName, 0, AppUtils.parseNumber(vodList.get(windowIndex).getStreamId()), logo, vodList, windowIndex, videoNumber);
                                            videoPlayer.retryCount = 0;
                                            videoPlayer.retrying = false;
                                            videoPlayer.newStream = true;
                                            videoPlayer.start();
                                        }
                                    }
                                }, 1500);
                                currentVideoId = AppUtils.parseNumber(vodList.get(windowIndex).getStreamId());
                                if (playingVideoEditor != null) {
                                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(vodList.get(windowIndex).getStreamId()));
                                    playingVideoEditor.apply();
                                }

                                if (playingPositionEditor != null) {
                                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(windowIndex));
                                    playingPositionEditor.apply();
                                }
                            }

                        }
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }

                break;
            // Mirror of previous: steps forward with wrap-around, updates title and videoNumber at
            // once and posts the load 1500 ms later, replacing any load still pending.
            case R.id.exo_next:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    if (videoPlayer != null) {
                        nextButton.requestFocus();
                        channelHandler.removeCallbacksAndMessages(null);
                        isChannelChanging = true;
                        nextWindow();
                        int windowIndex = videoPlayer.getCurrentWindowIndex();
                        if (vodList != null) {
                            if (windowIndex <= vodList.size() - 1) {
                                final String vodName = vodList.get(windowIndex).getName();
                                String vodNum = vodList.get(windowIndex).getNum();
                                final String logo = vodList.get(windowIndex).getStreamIcon();
                                final String streamExtension = vodList.get(windowIndex).getContainerExtension();
                                videoPlayer.setTitle(vodNum + " - " + vodName);
                                videoNumber = AppUtils.parseNumber(vodNum);
                                videoPlayer.resetPlayback();

                                channelHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        audioTrackEditor.clear();
                                        audioTrackEditor.apply();

                                        videoTrackEditor.clear();
                                        videoTrackEditor.apply();

                                        subtitleTrackEditor.clear();
                                        subtitleTrackEditor.apply();

                                        if (isPlaybackAllowed) {
                                            videoPlayer.setVideoStream(Uri.parse(baseUrl + AppUtils.parseNumber(vodList.get(windowIndex).getStreamId()) + "." + streamExtension), isFullScreen, vodName, 0, AppUtils.parseNumber(vodList.get(windowIndex).getStreamId()), logo, vodList, windowIndex, videoNumber);
                                            videoPlayer.retryCount = 0;
                                            videoPlayer.retrying = false;
                                            videoPlayer.newStream = true;
                                            videoPlayer.start();
                                        }
                                    }
                                }, 1500);
                                currentVideoId = AppUtils.parseNumber(vodList.get(windowIndex).getStreamId());


                                if (playingVideoEditor != null) {
                                    playingVideoEditor.putString("currentlyPlayingVideo", String.valueOf(vodList.get(windowIndex).getStreamId()));
                                    playingVideoEditor.apply();
                                }

                                if (playingPositionEditor != null) {
                                    playingPositionEditor.putString("currentlyPlayingVideoPosition", String.valueOf(windowIndex));
                                    playingPositionEditor.apply();
                                }
                            }
                        }
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            // Rewind acts only while playing. For example, at 20 s with an offset of -30 s and
            // nothing applied yet, the target is -10 s, so the seek goes to 0.
            case R.id.exo_rew:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();

                    if (videoPlayer != null) {
                        if (videoPlayer.isPlaying()) {
                            seekHandler.removeCallbacksAndMessages(null);
                            seekResetHandler.removeCallbacksAndMessages(null);
                            // Each press adds -10 s to an accumulated offset and restarts a 1 s
                            // timer. For example, three quick presses give -30 s, applied as a
                            // single seek. The offset and overlay reset 3 s after the seek unless
                            // another press comes first; its seek applies only the new part.
                            seekOffset -= 10000;
                            if (seekOffset > 0) {
                                seekOverlayText.setText("+" + seekOffset / 1000 + "s");
                            } else {
                                seekOverlayText.setText(seekOffset / 1000 + "s");
                            }
                            seekOverlay.setVisibility(View.VISIBLE);
                            seekHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the part of the offset not yet applied is added. After
                                    // a first seek of -10 s, a second press makes the offset -20 s
                                    // and this seek moves back another 10 s.
                                    if ((videoPlayer.getCurrentPosition() + seekOffset - appliedSeekOffset) > 0) {
                                        videoPlayer.seekTo(videoPlayer.getCurrentPosition() + seekOffset - appliedSeekOffset);
                                    } else {
                                        videoPlayer.seekTo(0);
                                    }
                                    appliedSeekOffset = seekOffset;
                                    seekResetHandler.removeCallbacksAndMessages(null);
                                    seekResetHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekOffset = 0;
                                            appliedSeekOffset = 0;
                                            seekOverlay.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            }, 1000);
                        }
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            // Forward works whether or not playback is running. With an offset of 20000 and 10000
            // already applied, the seek adds 10000 to the current position.
            case R.id.exo_ffwd:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();

                    if (videoPlayer != null) {

                        seekHandler.removeCallbacksAndMessages(null);
                        seekResetHandler.removeCallbacksAndMessages(null);
                        seekOffset += 10000;
                        if (seekOffset > 0) {
                            seekOverlayText.setText("+" + seekOffset / 1000 + "s");
                        } else {
                            seekOverlayText.setText(seekOffset / 1000 + "s");
                        }
                        seekOverlay.setVisibility(View.VISIBLE);
                        seekHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayer.seekTo(videoPlayer.getCurrentPosition() + seekOffset - appliedSeekOffset);
                                appliedSeekOffset = seekOffset;
                                seekResetHandler.removeCallbacksAndMessages(null);
                                seekResetHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekOffset = 0;
                                        appliedSeekOffset = 0;
                                        seekOverlay.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }
                        }, 1000);
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            // Opens the track chooser while the controls are showing; the hide timer is restarted
            // first.
            case R.id.exo_subtitle:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    showSubtitlePopup(this.context);

                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }

                break;
            // The software-decoder button switches to hardware: it shows the hardware button,
            // saves the current position, stores the hardware decoder name, marks decoderChanged
            // and reloads the video. This branch does not restart the hide timer.
            case R.id.exo_decoder_sw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    hardwareDecoderButton.setVisibility(View.VISIBLE);
                    softwareDecoderButton.setVisibility(View.GONE);
                    if (videoPlayer != null) {
                        hardwareDecoderButton.requestFocus();
                        saveCurrentSeekTime();

                        codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        codecEditor = codecPrefs.edit();
                        if (codecEditor != null) {
                            codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
                            codecEditor.apply();
                            videoPlayer.decoderChanged = true;
                            videoPlayer.reloadVideo();
                            videoPlayer.start();
                        } else {
                            videoPlayer.decoderChanged = true;
                            videoPlayer.reloadVideo();
                            videoPlayer.start();
                        }


                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }

                break;
            // Reverse of the case above: stores the software decoder name, shows the software
            // button and reloads with decoderChanged set.
            case R.id.exo_decoder_hw:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    softwareDecoderButton.setVisibility(View.VISIBLE);
                    hardwareDecoderButton.setVisibility(View.GONE);
                    if (videoPlayer != null) {
                        softwareDecoderButton.requestFocus();
                        saveCurrentSeekTime();
                        codecPrefs = getSharedPreferences("pref.using_media_codec", Context.MODE_PRIVATE);
                        codecEditor = codecPrefs.edit();
                        if (codecEditor != null) {
                            codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
                            codecEditor.apply();
                            videoPlayer.decoderChanged = true;
                            videoPlayer.reloadVideo();
                            videoPlayer.start();
                        } else {
                            videoPlayer.decoderChanged = true;
                            videoPlayer.reloadVideo();
                            videoPlayer.start();
                        }
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            // Shows the player's media info when the controls are visible; the hide timer is not
            // restarted on that path.
            case R.id.exo_info:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    if (videoPlayer != null) {
                        videoPlayer.showMediaInfo();
                    }
                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }
                break;
            // Shows or hides the app bar with the category list whatever the control row's state,
            // and moves focus to it.
            case R.id.btn_list:
                if (appBar != null) {
                    toggleView(appBar);
                    appBar.requestFocusFromTouch();
                }
                break;
            // Asks the player to move to its next aspect-ratio mode while the controls are
            // showing.
            case R.id.btn_aspect_ratio:
                if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                    if (videoPlayer != null) {
                        videoPlayer.toggleAspectRatio();
                    }

                } else {
                    cancelHideOverlay();
                    showControls();
                    scheduleHideOverlay();
                }

                break;
        }
    }

    /**
     * Calls refreshClock every 500 ms until the thread is interrupted. An interrupt during sleep
     * restores the flag so the loop condition ends the loop; any other exception is ignored and
     * the loop continues.
     */
    class ClockUpdater implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    refreshClock();
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Focus effect for the resume dialog's controls, one instance per view, which are told apart
     * by tag: "8" for resume, "9" for start over and "15" for cancel. On focus the view scales to
     * 1.04 for cancel or 1.02 otherwise over 150 ms, and it returns to 1 on focus loss. Views
     * passed here need a non-null tag, since the scale step calls equals on it before any null
     * check.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {

        private final View focusedView;

        public FocusScaleListener(final View focusedView) {
            this.focusedView = focusedView;
        }

        private void animateScaleX(final float scale) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(focusedView, "scaleX", scale);
            animation.setDuration(150);
            animation.start();
        }

        private void animateAlpha(boolean hasFocus) {
            if (hasFocus) {
                // The alpha animation runs only when hasFocus is true and then targets 0.6.
                float finalAlpha = hasFocus ? 0.6f : 0.5f;
                ObjectAnimator animation = ObjectAnimator.ofFloat(focusedView, "alpha", finalAlpha);
                animation.setDuration(150);
                animation.start();
            }
        }


        private void animateScaleY(final float scale) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(focusedView, "scaleY", scale);
            animation.setDuration(150);
            animation.start();
        }

        @SuppressLint("ResourceType")
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            final float buttonFocusScale = 1.02f;
            final float cancelFocusScale = 1.04f;
            if (hasFocus) {
                // Logs the tag at error level each time a view gains focus.
                Log.e("id is", "" + focusedView.getTag());
                if (focusedView != null && focusedView.getTag().equals("15")) {
                    animateScaleX(hasFocus ? cancelFocusScale : 1f);
                    animateScaleY(hasFocus ? cancelFocusScale : 1f);
                } else {
                    animateScaleX(hasFocus ? buttonFocusScale : 1f);
                    animateScaleY(hasFocus ? buttonFocusScale : 1f);
                }
            } else if (!hasFocus) {
                if (focusedView.getTag().equals("15")) {
                    animateScaleX(hasFocus ? cancelFocusScale : 1f);
                    animateScaleY(hasFocus ? cancelFocusScale : 1f);
                } else {
                    animateScaleX(hasFocus ? buttonFocusScale : 1f);
                    animateScaleY(hasFocus ? buttonFocusScale : 1f);
                }
                animateAlpha(hasFocus);
            }

            // Backgrounds follow focus: resume and start over get their highlighted drawables on
            // focus and dark ones when focus leaves. Focusing cancel swaps its icon and darkens
            // both buttons.
            if (hasFocus) {

                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("8")) {
                    resumeButton.setBackgroundResource(R.drawable.back_btn_effect);
                }

                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("9")) {
                    startOverButton.setBackgroundResource(R.drawable.logout_btn_effect);
                }

                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("15")) {
                    cancelIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_focus));

                    resumeButton.setBackgroundResource(R.drawable.black_button_dark);
                    startOverButton.setBackgroundResource(R.drawable.black_button_dark);

                }
            } else {
                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("8")) {
                    resumeButton.setBackgroundResource(R.drawable.black_button_dark);
                }

                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("9")) {
                    startOverButton.setBackgroundResource(R.drawable.black_button_dark);
                }

                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals("15")) {
                    cancelIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));
                }
            }
        }

    }

}
