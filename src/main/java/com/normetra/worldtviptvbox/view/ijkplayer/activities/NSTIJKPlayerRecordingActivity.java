/*
 * Plays locally recorded .ts files full screen through an NSTIJKPlayerRecording view. onCreate
 * clears the saved audio, video and subtitle track choices, finds the views and loads the
 * recording list. onResume then plays the entry at currentIndex, or shows a status message when
 * the list is null or empty. Taps and remote keys all go through onClick, and most buttons only
 * act while the controls bar is visible. The controls hide themselves 7 seconds after the last
 * interaction, and the playback position is kept in the currentSeekTime preferences. A background
 * thread refreshes the date and time views every 500 ms until onDestroy interrupts it.
 */
package com.normetra.worldtviptvbox.view.ijkplayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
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
import com.normetra.worldtviptvbox.miscelleneious.common.AppConfig;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.model.CategoryInfo;
import com.normetra.worldtviptvbox.model.ChannelItem;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.view.activity.NewDashboardActivity;
import com.normetra.worldtviptvbox.view.activity.SettingsActivity;
import com.normetra.worldtviptvbox.view.adapter.ChannelAdapter;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.MediaControllerView;
import com.normetra.worldtviptvbox.view.ijkplayer.widget.media.NSTIJKPlayerRecording;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity receives its own button clicks through onClick. The navigation and surface
 * callbacks it implements either return false or have empty bodies.
 */
public class NSTIJKPlayerRecordingActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SurfaceHolder.Callback, View.OnClickListener {

  public RelativeLayout middleLayout;
  public RelativeLayout categoriesLayout;
  public TextView categoriesView;
  public View rewindButton;
  public View fastForwardButton;
  /**
   * Source path handed to setVideoSource. It starts as the VIDEO_PATH intent extra, which is null
   * when the extra is absent, and prev or next replaces it with the chosen file's absolute path.
   */
  public String currentPath;
  public View playButton;
  public View pauseButton;
  public View nextButton;
  public View prevButton;
  public View listButton;
  public View aspectRatioButton;
  public View subtitleButton;
  public View audioButton;
  public View decoderSwButton;
  public View decoderHwButton;
  public View infoButton;
  public ImageView channelLogo;
  public TextView currentProgramText;
  public TextView currentTimeText;
  public TextView nextProgramText;
  public TextView nextProgramTimeText;
  public LinearLayout seekBarTimeLayout;
  public boolean fullScreenDefault = true;
  public long overlayDelayMs = 2500;
  public boolean seekEnabled = true;
  public boolean isActive = true;
  /**
   * Passed to setVideoSource and setFullScreenMode. playRecording copies it from the player before
   * each load.
   */
  public boolean fullScreen = false;
  public boolean skipping = false;
  public boolean stopped = false;
  public boolean isVisible = true;
  /**
   * Set to this in onCreate, so the null checks on it only matter before onCreate has run.
   */
  public Context context;
  public String allowedFormat;
  SearchView searchView;
  ProgressBar loadingBar, loader, listLoader;
  AppBarLayout appBar;
  RelativeLayout settingsLayout, skyLayout;
  Toolbar toolbar;
  IptvDatabaseHelper channelDataHelper;
  ChannelAdapter channelAdapter;
  RecyclerView recyclerView;
  TextView noStreamText;
  TextView noRecordText;
  LinearLayout hideLayout1;
  LinearLayout hideLayout4;
  RelativeLayout hideLayout5;
  RelativeLayout hideLayout6;
  RelativeLayout footerInfoLayout;
  RelativeLayout videoBoxLayout;
  TextView epg1Date;
  TextView epg2Date;
  TextView epg3Date;
  TextView epg4Date;
  TextView epg1Program;
  TextView epg2Program;
  TextView epg3Program;
  TextView epg4Program;
  LinearLayout epg1Box;
  LinearLayout epg2Box;
  LinearLayout epg3Box;
  LinearLayout epg4Box;
  LinearLayout noGuideLayout;
  LinearLayout epgLoaderLayout;
  TextView dateText;
  TextView timeText;
  TextView videoWidthText;
  TextView videoHeightText;
  TextView videoMarginRightText;
  AppCompatImageView categoryBackButton;
  AppCompatImageView categoryForwardButton;
  /**
   * Hides the seek overlay and zeroes both seek offsets 3 seconds after the last applied seek.
   */
  Handler seekResetHandler;
  SeekBar seekBar;
  TextView displayText;
  TextView noAudioTrackText;
  TextView noSubtitleTrackText;
  TextView noVideoTrackText;
  View subtitleDelayPlus;
  View subtitleDelayMinus;
  TextView subtitleDelayText;
  Button browseSubtitleButton;
  TextView overlayText;
  SurfaceView subtitlesSurface;
  /**
   * handler holds the delayed file load that prev and next queue. Each skip clears it before
   * queueing again, and onStop clears it too. hideHandler holds the pending auto-hide of the
   * controls.
   */
  Handler hideHandler, idleHandler, loadHandler, channelHandler, handler;
  LinearLayout channelJumpingLayout;
  TextView channelJumpingText;
  LinearLayout seekOverlayLayout;
  TextView seekOverlayText;
  boolean searchOpen = false;
  boolean autoHideEnabled = true;
  /**
   * Set by resetSearchView so that the query listener skips exactly one text change instead of
   * filtering on it.
   */
  boolean searchClearing = false;
  boolean recordFoundFlag = false;
  /**
   * Delays the accumulated fast-forward or rewind by 1 second, so several presses within that
   * second become a single seekTo.
   */
  Handler seekHandler;
  MenuItem selectedMenuItem;
  SharedPreferences.Editor codecEditor;
  Menu menu;
  String pendingTitle = "";
  String pendingUrl = "";
  StringBuilder titleBuilder = new StringBuilder();
  LinearLayout statusLayout;
  TextView statusText;
  private SharedPreferences loginPrefs;
  private SharedPreferences loginPrefsAlt;
  private SharedPreferences codecPrefs;
  private SharedPreferences allowedFormatPrefs;
  private SharedPreferences currentlyPlayingPrefs;
  private SharedPreferences positionPrefs;
  private SharedPreferences subtitleTrackPrefs;
  private SharedPreferences audioTrackPrefs;
  private SharedPreferences videoTrackPrefs;
  private SharedPreferences seekPrefs;
  private SharedPreferences.Editor currentlyPlayingEditor;
  private SharedPreferences.Editor positionEditor;
  private SharedPreferences.Editor subtitleTrackEditor;
  private SharedPreferences.Editor audioTrackEditor;
  private SharedPreferences.Editor videoTrackEditor;
  private SharedPreferences.Editor seekPrefsEditor;
  private static SharedPreferences timeFormatPrefs;
  private SimpleDateFormat timeFormatter;
  private ArrayList<CategoryInfo> channelList;
  private ArrayList<CategoryInfo> channelListBackup;
  private ArrayList<CategoryInfo> channelListFiltered;
  private ArrayList<ChannelItem> epgList1;
  private ArrayList<ChannelItem> epgList2;
  /**
   * Stays null when AppUtils returns no files. If files exist but none ends in .ts, it becomes an
   * empty list. When it is set, it is the same list object as recordingFileList.
   */
  private ArrayList<File> recordingFiles;
  private ArrayList<ChannelItem> epgList3;
  private ArrayList<ChannelItem> epgList4;
  private ArrayList<ChannelItem> epgList5;
  private CategoryDatabase categoryDatabase;
  int selectedIndex = -1;
  private int selectedPosition = 0;
  private ArrayList<String> recordingNames = new ArrayList<>();
  private int jumpIndex = 0;
  private Boolean dismissed = false;
  private String lastTitle = "";
  /**
   * Taken from the layout in onCreate. Most methods use it without a null check, so it must be
   * found before any callback runs.
   */
  private NSTIJKPlayerRecording player;
  private MediaControllerView mediaController;
  /**
   * Index into recordingFiles of the file onResume plays. It starts from the VIDEO_NUM extra
   * (default 0), and prev or next update it.
   */
  private int currentIndex = 0;
  private PopupWindow subtitlePopup;
  /**
   * Total pending jump in milliseconds. Each fast-forward press adds 10000 and each rewind press
   * subtracts 10000.
   */
  private int seekOffset = 0;
  // The part of seekOffset that a seek has already applied.
  private int appliedSeekOffset = 0;
  /**
   * Runs ClockTicker. onDestroy interrupts it, which ends the loop.
   */
  private Thread clockThread;
  private int streamId = -1;
  /**
   * loadRecordings appends to this list and never clears it, so each call adds to what earlier
   * calls left.
   */
  ArrayList<File> recordingFileList = new ArrayList<>();
  private ArrayList<String> fileNames = new ArrayList<>();

  @SuppressLint("ResourceType")
  private void showSubtitlePopup(Context mContext) {
    if (player != null) {
      RadioGroup group = findViewById(R.id.subtitle_radio_group);
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      assert inflater != null;
      View view = inflater.inflate(R.layout.subtitle_layout, group);
      subtitlePopup = new PopupWindow(mContext);
      subtitlePopup.setContentView(view);
      subtitlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      subtitlePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      subtitlePopup.setFocusable(true);
      subtitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          if (player != null) {
            player.hideSystemUi();
          }
        }
      });

      RelativeLayout subtitleLayout = view.findViewById(R.id.rl_subtitle_layout);
      RadioGroup subtitleGroup = view.findViewById(R.id.subtitle_radio_group);
      RadioGroup audioGroup = view.findViewById(R.id.audio_radio_group);
      RadioGroup videoGroup = view.findViewById(R.id.video_radio_group);
      noAudioTrackText = view.findViewById(R.id.tv_no_audio_track);
      noSubtitleTrackText = view.findViewById(R.id.tv_no_subtitle_track);
      noVideoTrackText = view.findViewById(R.id.tv_no_video_track);
      subtitleDelayPlus = view.findViewById(R.id.subtitle_delay_plus);
      subtitleDelayText = view.findViewById(R.id.subtitle_delay_ms);
      subtitleDelayMinus = view.findViewById(R.id.subtitle_delay_minus);
      browseSubtitleButton = view.findViewById(R.id.bt_browse_subtitle);
      if (player != null) {
        // The player gets the popup itself, so it can work with the popup when a track is picked.
        player.showTrackSelection(videoGroup, audioGroup, subtitleGroup, subtitlePopup, noVideoTrackText,
            noAudioTrackText, noSubtitleTrackText);
      }
      // A background drawable is set before showing, because on older platform versions a
      // PopupWindow without one does not dismiss on back or on an outside touch.
      subtitlePopup.setBackgroundDrawable(new BitmapDrawable());
      subtitlePopup.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  /**
   * The window index and the title come from the list entry at selectedIndex, while the source
   * loaded is currentPath. selectedIndex must lie inside the list, because get is called on it.
   * Null or empty lists do nothing.
   */
  private void playRecording(ArrayList<File> recordingFiles, int selectedIndex) {
    if (recordingFiles != null && recordingFiles.size() > 0) {
      String fName = recordingFiles.get(selectedIndex).getName();
      player.setCurrentWindowIndex(selectedIndex);
      player.setTitle(fName);
      // Both branches leave fullScreen equal to the player's current value.
      if (player.getFullScreenValue())
        fullScreen = player.getFullScreenValue();
      else
        fullScreen = false;
      // The player is reset before the new source is set. The retry counters, newStream=true and
      // completed=false are set before start, so the load counts as a fresh stream.
      player.resetPlayback();
      player.setVideoSource(currentPath, fullScreen, fName);
      player.retryCount = 0;
      player.retrying = false;
      player.newStream = true;
      player.completed = false;
      player.start();
      // Controls are hidden once playback starts. onResume shows them again right after this
      // through restorePlayback.
      hideControls();
    }
  }

  /**
   * Posts a single hide after 7000 ms. Every caller cancels first, so at most one hide is pending
   * and each interaction restarts the full 7 seconds.
   */
  private void scheduleHideControls() {
    hideHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        hideControls();
        if (AppConfig.watermarkEnabled) {
          // The watermark stays visible after the controls are hidden.
          findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
        }
      }
    }, 7000);
  }

  private void cancelHideControls() {
    // A null token removes every pending runnable on hideHandler, which cancels the scheduled
    // hide.
    hideHandler.removeCallbacksAndMessages(null);
  }

  private void showPlayingState() {
    // Only one of play and pause is visible at a time. The visible one shows the action a press
    // would take.
    playButton.setVisibility(View.GONE);
    pauseButton.setVisibility(View.VISIBLE);
    if (AppConfig.watermarkEnabled) {
      findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }
  }

  private void showPausedState() {
    pauseButton.setVisibility(View.GONE);
    playButton.setVisibility(View.VISIBLE);
    if (AppConfig.watermarkEnabled) {
      findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Stores the player's position under currentSeekTime as a decimal string. Nothing is written
   * while player is null.
   */
  private void saveSeekPosition() {
    if(player != null) {
      long position = player.getCurrentPosition();
      // Save Seek Position
      seekPrefs = getSharedPreferences("currentSeekTime", MODE_PRIVATE);
      seekPrefsEditor = seekPrefs.edit();

      seekPrefsEditor.putString("currentSeekTime", String.valueOf(position));
      seekPrefsEditor.apply();
    }
  }

  /**
   * Steps back one index and wraps from 0 to the last recording. With no recordings the index
   * stays as it is.
   */
  private void playPrevious() {
    if (recordingFiles == null || recordingFiles.isEmpty())
      return;
    int index = player.getCurrentWindowIndex();
    // Example with 5 recordings: index 0 becomes 4, and index 3 becomes 2. Only the index changes;
    // the exo_prev case loads the file.
    if (index == 0)
      player.setCurrentWindowIndex(recordingFiles.size() - 1);
    else
      player.setCurrentWindowIndex(index - 1);
  }

  /**
   * Mirror of playPrevious: with 5 recordings, index 4 becomes 0 and index 1 becomes 2. Null or
   * empty lists return without touching the index.
   */
  private void playNext() {
    if (recordingFiles == null || recordingFiles.isEmpty())
      return;
    int index = player.getCurrentWindowIndex();
    if (index == recordingFiles.size() - 1)
      player.setCurrentWindowIndex(0);
    else
      player.setCurrentWindowIndex(index + 1);
  }

  private void resetSearchView() {
    // The flag is raised before collapsing the action view, so the text change that collapsing can
    // produce is not used as a filter.
    searchClearing = true;
    toolbar.collapseActionView();
    // recordFoundFlag is never set in this class, so a non-null noRecordText is hidden here.
    if (noRecordText != null && !recordFoundFlag) {
      noRecordText.setVisibility(View.GONE);
    }
  }

  /**
   * Keeps only the files whose path ends in ".ts" (a case-sensitive match) and reverses the order
   * AppUtils gave them. For example, [a.ts, b.mp4, c.ts] becomes [c.ts, a.ts].
   */
  public void loadRecordings() {
    final File[] recordings = AppUtils.getRecordingFiles(context);

    // This first loop builds a list and discards it.
    if (recordings != null) {
      for (File aFile : recordings) {
        if (aFile.toString().endsWith(".ts")) {
          List<File> list = Arrays.asList(aFile);
        }
      }
    }
    // A null or zero-length array leaves recordingFiles unchanged, so onCreate leaves it null and
    // onResume shows the no-channel message.
    if (recordings != null && recordings.length > 0) {
      for (File aFile : recordings) {
        if (aFile.toString().endsWith(".ts")) {
          List<File> list = Arrays.asList(aFile);
          recordingFileList.addAll(list);
        }
      }
      Collections.reverse(recordingFileList);
      // From here on, recordingFiles and recordingFileList are the same list, so a change to one
      // shows in the other.
      recordingFiles = recordingFileList;
    }
  }

  /**
   * Shown by onResume when there is nothing to play. Unlike the other paths, this one hides the
   * watermark.
   */
  public void showNoChannelMessage() {
    hideControls();
    if (subtitlesSurface != null) {
      subtitlesSurface.setVisibility(View.GONE);
    }
    statusLayout.setVisibility(View.VISIBLE);
    statusText.setText(getResources().getString(R.string.no_channel_found));
    if (AppConfig.watermarkEnabled) {
      findViewById(R.id.watrmrk).setVisibility(View.GONE);
    }
  }

  /**
   * Called from the clock thread, so the view updates are posted to the UI thread. Any exception
   * while formatting is swallowed, so the next tick simply tries again.
   */
  public void updateClock() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          Date date = Calendar.getInstance().getTime();
          String dateStr = date.toString();
          String strTime = AppUtils.getFormattedTime(context);
          String strDate = AppUtils.formatDate(dateStr);
          // The views are null-checked because a tick can arrive before onCreate has found them.
          if ((timeText != null)) {
            timeText.setText(strTime);
          }
          if (dateText != null) {
            dateText.setText(strDate);
          }
        } catch (Exception ignored) {
        }
      }
    });
  }

  /**
   * Shows the top box, the controls bar and the seek bar row together. onClick tests the controls
   * bar, while onBackPressed and onKeyUp test the top box; they agree because both change
   * together.
   */
  public void showControls() {
    View ll_box = findViewById(R.id.app_video_top_box);
    ll_box.setVisibility(View.VISIBLE);
    View rl_footer = findViewById(R.id.controls);
    rl_footer.setVisibility(View.VISIBLE);
    View ll_seek_bar_with_time = findViewById(R.id.ll_seekbar_time);
    ll_seek_bar_with_time.setVisibility(View.VISIBLE);
    if (AppConfig.watermarkEnabled) {
      findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the same three views that showControls shows, but leaves the watermark visible.
   */
  public void hideControls() {
    View ll_box = findViewById(R.id.app_video_top_box);
    ll_box.setVisibility(View.GONE);
    View rl_footer = findViewById(R.id.controls);
    rl_footer.setVisibility(View.GONE);
    View ll_seek_bar_with_time = findViewById(R.id.ll_seekbar_time);
    ll_seek_bar_with_time.setVisibility(View.GONE);
    if (AppConfig.watermarkEnabled) {
      findViewById(R.id.watrmrk).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Puts the screen back into playing state: system UI hidden, render view shown, settings panel
   * hidden and the full-screen mode applied. It then shows the controls and starts a fresh
   * 7-second hide timer.
   */
  public void restorePlayback() {
    player.hideSystemUi();
    if (player != null && player.renderView != null) {
      player.renderView.setVisibility(View.VISIBLE);
    }
    settingsLayout.setVisibility(View.GONE);
    player.setFullScreenMode(fullScreen);
    cancelHideControls();
    showControls();
    scheduleHideControls();
  }

  @Override
  public void onBackPressed() {
    if (context != null) {

      // The saved position is reset to "0" on every back press, including one that only hides the
      // controls.
      seekPrefs = context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
      seekPrefsEditor = seekPrefs.edit();
      seekPrefsEditor.putString("currentSeekTime", "0");
      seekPrefsEditor.apply();
    }

    View ll_box = findViewById(R.id.app_video_top_box);

    // The first back press with the controls showing only hides them. A later press finishes the
    // activity with the fade transition.
    if (ll_box.getVisibility() == View.VISIBLE) {
      hideControls();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }
  }

  @Override
  public void onClick(View v) {

    // Most cases check the controls bar first. When it is hidden, the press only reveals the
    // controls and restarts the 7-second timer, so the button's real action needs a second press.
    // app_video_box and btn_list skip this check.
    switch (v.getId()) {
      case R.id.app_video_box:
        restorePlayback();
        break;

      case R.id.btn_aspect_ratio:
        // Every handled press restarts the 7-second hide window before the action runs.
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          if (player != null) {
            player.toggleAspectRatio();
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Switches to the hardware decoder and swaps which decoder button is shown, so the visible
      // button always offers the other decoder. The position is saved and the hardware_decoder
      // string is written to pref.using_media_codec before the player reloads with decoderChanged
      // set.
      case R.id.exo_decoder_sw:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          decoderHwButton.setVisibility(View.VISIBLE);
          decoderSwButton.setVisibility(View.GONE);
          if (player != null) {

            decoderHwButton.requestFocus();
            // Save Seek Position
            saveSeekPosition();
            codecPrefs = getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
            codecEditor = codecPrefs.edit();
            // Both branches run the same player steps. Only the preference write depends on the
            // editor.
            if (codecEditor != null) {
              codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
              codecEditor.apply();

              player.decoderChanged = true;
              player.reloadVideo();
              player.start();
            } else {
              player.decoderChanged = true;
              player.reloadVideo();
              player.start();
            }
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Mirror of exo_decoder_sw: switches to the software decoder and writes the software_decoder
      // string to the same preference.
      case R.id.exo_decoder_hw:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {

          decoderSwButton.setVisibility(View.VISIBLE);
          decoderHwButton.setVisibility(View.GONE);
          if (player != null) {
            decoderSwButton.requestFocus();
            // Save Seek Position
            saveSeekPosition();
            codecPrefs = getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
            codecEditor = codecPrefs.edit();
            if (codecEditor != null) {
              codecEditor.putString("pref.using_media_codec", getResources().getString(R.string.software_decoder));
              codecEditor.apply();

              player.decoderChanged = true;
              player.reloadVideo();
              player.start();
            } else {
              player.decoderChanged = true;
              player.reloadVideo();
              player.start();
            }
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      case R.id.exo_info:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          if (player != null) {
            player.showMediaInfo();
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // The guard tests playButton, not player, so player must already exist.
      case R.id.exo_play:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          if (playButton != null) {
            player.start();
            showPlayingState();
            pauseButton.requestFocus();
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Presses made within 1 second collapse into one seek, because each press cancels the
      // pending seek. Example: three quick presses make seekOffset 30000 and the overlay reads
      // "+30s"; after 1 s the player seeks 30000 ms ahead and appliedSeekOffset becomes 30000. A
      // fourth press within the next 3 s makes 40000, so only the remaining 10000 ms is applied.
      case R.id.exo_ffwd:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {

          cancelHideControls();
          showControls();
          scheduleHideControls();

          if (player != null) {

            seekHandler.removeCallbacksAndMessages(null);
            // Cancelling the reset keeps the overlay and the running total alive while presses
            // continue.
            seekResetHandler.removeCallbacksAndMessages(null);
            seekOffset = seekOffset + 10000;
            // The label uses integer seconds. A fast-forward followed by a rewind brings the
            // offset back to 0, which is shown as "0s" because only positive values get a plus
            // sign.
            if (seekOffset > 0)
              seekOverlayText.setText(new StringBuilder().append("+").append(seekOffset / 1000).append("s").toString());
            else
              seekOverlayText.setText(new StringBuilder().append(seekOffset / 1000).append("s").toString());
            seekOverlayLayout.setVisibility(View.VISIBLE);
            seekHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // Only the part not yet applied is added to the current position, so a second seek
                // in the same burst does not repeat the first jump.
                player.seekTo(player.getCurrentPosition() + seekOffset - appliedSeekOffset);
                appliedSeekOffset = seekOffset;
                seekResetHandler.removeCallbacksAndMessages(null);
                seekResetHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    seekOffset = 0;
                    appliedSeekOffset = 0;
                    seekOverlayLayout.setVisibility(View.GONE);
                  }
                }, 3000);
              }
            }, 1000);
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Rewind works the same way as fast-forward, with -10000 per press. Unlike fast-forward, it
      // needs the player to be playing.
      case R.id.exo_rew:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          cancelHideControls();
          showControls();
          scheduleHideControls();

          if (player != null && player.isPlaying()) {

            seekHandler.removeCallbacksAndMessages(null);
            seekResetHandler.removeCallbacksAndMessages(null);
            seekOffset = seekOffset - 10000;
            if (seekOffset > 0)
              seekOverlayText.setText(new StringBuilder().append("+").append(seekOffset / 1000).append("s").toString());
            else
              seekOverlayText.setText(new StringBuilder().append(seekOffset / 1000).append("s").toString());
            seekOverlayLayout.setVisibility(View.VISIBLE);
            seekHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // The target is clamped at 0. Example: position 5000 with seekOffset -10000 and
                // nothing applied gives -5000, so seekTo(0) runs.
                if (player.getCurrentPosition() + seekOffset - appliedSeekOffset > 0)
                  player.seekTo(player.getCurrentPosition() + seekOffset - appliedSeekOffset);
                else
                  player.seekTo(0);
                appliedSeekOffset = seekOffset;
                seekResetHandler.removeCallbacksAndMessages(null);
                seekResetHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    seekOffset = 0;
                    appliedSeekOffset = 0;
                    seekOverlayLayout.setVisibility(View.GONE);
                  }
                }, 3000);
              }
            }, 1000);
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      case R.id.exo_pause:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          // The guard tests pauseButton, so player must already exist.
          if (pauseButton != null) {
            player.pause();
            showPausedState();
            playButton.requestFocus();
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Moves to the previous recording. Any queued load is cancelled first, so quick repeated
      // presses step the index each time but only the last choice is loaded, 1500 ms after the
      // final press.
      case R.id.exo_prev:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {
          cancelHideControls();
          showControls();
          scheduleHideControls();


          if (player != null) {

            prevButton.requestFocus();

            handler.removeCallbacksAndMessages(null);

            playPrevious();
            skipping = true;

            // The new index is read back from the player, because playPrevious changes only the
            // player's window index.
            int index = player.getCurrentWindowIndex();

            // With no recordings, playPrevious leaves the index alone and this check fails.
            if (recordingFiles != null && index <= recordingFiles.size() - 1) {

              String fName = recordingFiles.get(index).getName();
              currentIndex = index;
              currentPath = recordingFiles.get(index).getAbsolutePath();
              player.setTitle(fName);
              // The title and the reset happen at once. The new source is set only when the
              // delayed runnable runs.
              player.resetPlayback();

              // Resume playback after a short delay

              handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                  // Clear audio, video and subtitle track editors
                  audioTrackEditor.clear();
                  audioTrackEditor.apply();
                  videoTrackEditor.clear();
                  videoTrackEditor.apply();
                  subtitleTrackEditor.clear();
                  subtitleTrackEditor.apply();

                  // The load uses currentPath and fileName as they stood when this press was
                  // handled.
                  player.setVideoSource(currentPath, fullScreen, fName);
                  player.retryCount = 0;
                  player.retrying = false;
                  // newStream is false for a skip, unlike the true value used by playRecording.
                  player.newStream = false;
                  player.start();
                }
              }, 1500);
            }
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      // Same flow as exo_prev but forward through playNext. Here the delayed load also sets
      // completed to false.
      case R.id.exo_next:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {

          cancelHideControls();
          showControls();
          scheduleHideControls();


          if (player != null) {

            nextButton.requestFocus();

            handler.removeCallbacksAndMessages(null);

            skipping = true;
            playNext();

            int index = player.getCurrentWindowIndex();

            if (recordingFiles != null && index <= recordingFiles.size() - 1) {
              String fName = recordingFiles.get(index).getName();
              currentIndex = index;
              currentPath = recordingFiles.get(index).getAbsolutePath();
              player.setTitle(fName);
              player.resetPlayback();

              // Resume playback after a short delay
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  // Clear audio, video and subtitle track editors
                  audioTrackEditor.clear();
                  audioTrackEditor.apply();
                  videoTrackEditor.clear();
                  videoTrackEditor.apply();
                  subtitleTrackEditor.clear();
                  subtitleTrackEditor.apply();
                  player.setVideoSource(currentPath, fullScreen, fName);
                  player.newStream = false;
                  player.completed = false;
                  player.retryCount = 0;
                  player.retrying = false;
                  player.start();
                }
              }, 1500);
            }
          }
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      case R.id.exo_subtitle:
        if (findViewById(R.id.controls).getVisibility() == View.VISIBLE) {

          cancelHideControls();
          showControls();
          scheduleHideControls();
          // The popup is only built and shown while the controls are visible.
          showSubtitlePopup(context);
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
        }
        break;

      case R.id.btn_list:
        // Shows or hides the toolbar app bar whatever the controls state, then moves focus to it.
        if (appBar != null) {
          toggleView(appBar);
          appBar.requestFocusFromTouch();
        }
        break;

      // The audio button has a listener, but its case does nothing.
      case R.id.vlc_exo_audio:
        break;

    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to be called before setContentView, otherwise the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nst_vlc_player_recordings);
    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

    Intent intent = getIntent();
    context = this;

    loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
    loginPrefsAlt = context.getSharedPreferences("loginPrefs", MODE_PRIVATE);
    codecPrefs = context.getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
    allowedFormatPrefs = context.getSharedPreferences("allowedFormat", MODE_PRIVATE);
    currentlyPlayingPrefs = getSharedPreferences("currentlyPlayingVideo", MODE_PRIVATE);
    currentlyPlayingEditor = currentlyPlayingPrefs.edit();
    positionPrefs = getSharedPreferences("currentlyPlayingVideoPosition", MODE_PRIVATE);
    positionEditor = positionPrefs.edit();
    subtitleTrackPrefs = context.getSharedPreferences("currentSubtitleTrack", MODE_PRIVATE);
    audioTrackPrefs = context.getSharedPreferences("currentAudioTrack", MODE_PRIVATE);
    videoTrackPrefs = context.getSharedPreferences("currentVideoTrack", MODE_PRIVATE);
    audioTrackEditor = audioTrackPrefs.edit();
    videoTrackEditor = videoTrackPrefs.edit();
    subtitleTrackEditor = subtitleTrackPrefs.edit();


    // Clear audio, video and subtitle track editors
    audioTrackEditor.clear();
    audioTrackEditor.apply();
    videoTrackEditor.clear();
    videoTrackEditor.apply();
    subtitleTrackEditor.clear();
    subtitleTrackEditor.apply();

    loginPrefs.getString("username", "");
    loginPrefs.getString("password", "");
    allowedFormat = allowedFormatPrefs.getString("allowedFormat", "");
    loginPrefs.getString("serverUrl", "");
    loginPrefs.getString("serverPort", "");

    // Get data from intent
    streamId = intent.getIntExtra("OPENED_STREAM_ID", 0);
    // currentIndex decides which recording onResume plays. If it is past the end of the list, the
    // get in playRecording fails.
    currentIndex = intent.getIntExtra("VIDEO_NUM", 0);
    intent.getIntExtra("OPENED_CAT_ID", 0);
    currentPath = intent.getStringExtra("VIDEO_PATH");
    intent.getStringExtra("STREAM_TYPE");
    intent.getStringExtra("VIDEO_TITLE");

    channelDataHelper = new IptvDatabaseHelper(this);
    categoryDatabase = new CategoryDatabase(context);

    // These handlers are created on the main thread, so everything posted to them runs on the UI
    // thread.
    handler = new Handler();
    hideHandler = new Handler();
    idleHandler = new Handler();
    loadHandler = new Handler();
    channelHandler = new Handler();
    seekHandler = new Handler();
    seekResetHandler = new Handler();


    // The player is found and wired here, before the other views, because the rest of onCreate and
    // every later callback use it.
    player = findViewById(R.id.video_view);
    seekBar = findViewById(R.id.vlcSeekbar);
    displayText = findViewById(R.id.txtDisplay);
    seekOverlayLayout = findViewById(R.id.ll_seek_overlay);
    seekOverlayText = findViewById(R.id.tv_seek_overlay);
    mediaController = new MediaControllerView(this, false);
    player.setMediaController(mediaController);
    // The media controller is attached before setupPlayer, which is given the seek bar and the time
    // text view.
    player.setupPlayer(this, player, seekBar, displayText);


    loadingBar = findViewById(R.id.progressBar);
    seekBarTimeLayout = findViewById(R.id.ll_seekbar_time);
    channelLogo = findViewById(R.id.iv_channel_logo);
    currentProgramText = findViewById(R.id.tv_current_program);
    currentTimeText = findViewById(R.id.tv_current_time);
    nextProgramText = findViewById(R.id.tv_next_program);
    nextProgramTimeText = findViewById(R.id.tv_next_program_time);
    categoryBackButton = findViewById(R.id.btn_category_back);
    categoryForwardButton = findViewById(R.id.btn_category_fwd);
    categoriesView = findViewById(R.id.tv_categories_view);
    recyclerView = findViewById(R.id.my_recycler_view);
    loader = findViewById(R.id.pb_loader);
    toolbar = findViewById(R.id.toolbar);
    noStreamText = findViewById(R.id.tv_noStream);
    noRecordText = findViewById(R.id.tv_no_record_found);
    appBar = findViewById(R.id.appbar_toolbar);
    settingsLayout = findViewById(R.id.rl_settings);
    skyLayout = findViewById(R.id.rl_nst_player_sky_layout);
    hideLayout1 = findViewById(R.id.ll_layout_to_hide_1);
    hideLayout4 = findViewById(R.id.ll_layout_to_hide_4);
    hideLayout5 = findViewById(R.id.rl_layout_to_hide_5);
    hideLayout6 = findViewById(R.id.rl_layout_to_hide_6);
    footerInfoLayout = findViewById(R.id.rl_footer_info);
    videoBoxLayout = findViewById(R.id.rl_video_box);
    epg1Box = findViewById(R.id.ll_epg1_box);
    epg2Box = findViewById(R.id.ll_epg2_box);
    epg3Box = findViewById(R.id.ll_epg3_box);
    epg4Box = findViewById(R.id.ll_epg4_box);
    noGuideLayout = findViewById(R.id.ll_no_guide);
    epgLoaderLayout = findViewById(R.id.ll_epg_loader);
    epg1Date = findViewById(R.id.tv_epg1_date);
    epg2Date = findViewById(R.id.tv_epg2_date);
    epg3Date = findViewById(R.id.tv_epg3_date);
    epg4Date = findViewById(R.id.tv_epg4_date);
    epg1Program = findViewById(R.id.tv_epg1_program);
    epg2Program = findViewById(R.id.tv_epg2_program);
    epg3Program = findViewById(R.id.tv_epg3_program);
    epg4Program = findViewById(R.id.tv_epg4_program);
    dateText = findViewById(R.id.date);
    timeText = findViewById(R.id.time);
    videoWidthText = findViewById(R.id.tv_video_width);
    videoHeightText = findViewById(R.id.tv_video_height);
    videoMarginRightText = findViewById(R.id.tv_video_margin_right);
    overlayText = findViewById(R.id.player_overlay_info);
    channelJumpingLayout = findViewById(R.id.ll_channel_jumping);
    channelJumpingText = findViewById(R.id.app_channel_jumping_text);
    seekBar = findViewById(R.id.vlcSeekbar);
    statusLayout = findViewById(R.id.app_video_status);
    statusText = findViewById(R.id.app_video_status_text);
    subtitlesSurface = findViewById(R.id.subtitles_surface);
    displayText = findViewById(R.id.txtDisplay);
    listLoader = findViewById(R.id.pb_listview_loader);


    try {
      // The ijkplayer native libraries are loaded once. A missing library is ignored, so the
      // activity still opens. onStop ends the profiling that native_profileBegin starts.
      IjkMediaPlayer.loadLibrariesOnce(null);
      IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    } catch (UnsatisfiedLinkError e) {

    }


    // Inflate the menu; this adds items to the action bar if it is present.
    toolbar.inflateMenu(R.menu.menu_search);
    // Focus goes to the app bar as soon as the menu is inflated.
    appBar.requestFocusFromTouch();
    setSupportActionBar(toolbar);

    // Start clock ticker thread
    ClockTicker runnable = new ClockTicker();
    // The ticker updates the clock views from this point on. onDestroy interrupts it.
    clockThread = new Thread(runnable);
    clockThread.start();

    // Set time format
    timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
    String timeFormat = timeFormatPrefs.getString("timeFormat", "");
    // The formatter is built from the saved pattern with Locale.US.
    timeFormatter = new SimpleDateFormat(timeFormat, Locale.US);

    findViewById(R.id.exo_next).setOnClickListener(this);
    findViewById(R.id.exo_prev).setOnClickListener(this);

    categoriesLayout = findViewById(R.id.rl_categories_view);

    // onClick has no case for the category buttons' ids, so their clicks fall through the switch
    // unhandled.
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

    aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
    if (aspectRatioButton != null) {
      aspectRatioButton.setOnClickListener(this);
    }

    subtitleButton = findViewById(R.id.exo_subtitle);
    if (subtitleButton != null) {
      subtitleButton.setOnClickListener(this);
    }

    decoderSwButton = findViewById(R.id.exo_decoder_sw);
    if (decoderSwButton != null) {
      decoderSwButton.setOnClickListener(this);
    }

    decoderHwButton = findViewById(R.id.exo_decoder_hw);
    if (decoderHwButton != null) {
      decoderHwButton.setOnClickListener(this);
    }

    infoButton = findViewById(R.id.exo_info);
    if (infoButton != null) {
      infoButton.setOnClickListener(this);
    }

    audioButton = findViewById(R.id.vlc_exo_audio);
    if (audioButton != null) {
      audioButton.setOnClickListener(this);
    }

    // These lookups repeat the ones above. Setting a listener again replaces the earlier one with
    // the same object.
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

    // Fast-forward and rewind are registered only here. The remote's media keys reach them through
    // performClick.
    fastForwardButton = findViewById(R.id.exo_ffwd);
    if (fastForwardButton != null) {
      fastForwardButton.setOnClickListener(this);
    }

    rewindButton = findViewById(R.id.exo_rew);
    if (rewindButton != null) {
      rewindButton.setOnClickListener(this);
    }

    listButton = findViewById(R.id.btn_list);
    if (listButton != null) {
      listButton.setOnClickListener(this);
    }

    aspectRatioButton = findViewById(R.id.btn_aspect_ratio);
    if (aspectRatioButton != null) {
      aspectRatioButton.setOnClickListener(this);
    }

    subtitleButton = findViewById(R.id.exo_subtitle);
    if (subtitleButton != null) {
      subtitleButton.setOnClickListener(this);
    }

    audioButton = findViewById(R.id.vlc_exo_audio);
    if (audioButton != null) {
      audioButton.setOnClickListener(this);
    }

    middleLayout = findViewById(R.id.middle);
    channelList = new ArrayList<>();
    channelListBackup = new ArrayList<>();
    channelListFiltered = new ArrayList<>();
    epgList1 = new ArrayList<>();
    epgList2 = new ArrayList<>();
    epgList3 = new ArrayList<>();
    epgList4 = new ArrayList<>();
    epgList5 = new ArrayList<>();

    // Must run before onResume, which reads recordingFiles to choose between playing and the
    // no-channel message.
    loadRecordings();

    // Save Seek Position
    seekPrefs = context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
    seekPrefsEditor = seekPrefs.edit();

    // Overwrites any position an earlier onStop stored with 0.
    seekPrefsEditor.putString("currentSeekTime", "0");
    seekPrefsEditor.apply();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    super.onCreateOptionsMenu(menu);
    toolbar.inflateMenu(R.menu.menu_search);
    this.menu = menu;
    selectedMenuItem = menu.getItem(1).getSubMenu().findItem(R.id.empty);
    final TypedValue typedValue = new TypedValue();
    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
    }

    // Each ActionMenuView child of the toolbar is centred vertically by changing its existing
    // layout params in place.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ActionMenuView) {
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
      }
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clockThread.interrupt();
    if (player != null) {
      player.stopPlayback();
    }
  }

  /**
   * Channel up and channel down map to next and previous. They are handled on key down, whereas the
   * D-pad equivalents act on key up.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
      case KeyEvent.KEYCODE_CHANNEL_UP:
        cancelHideControls();
        showControls();
        scheduleHideControls();
        // The controls are shown first, so the visibility check in onClick passes and the press
        // skips at once instead of only revealing the controls.
        findViewById(R.id.exo_next).performClick();
        return true;
      case KeyEvent.KEYCODE_CHANNEL_DOWN:
        cancelHideControls();
        showControls();
        scheduleHideControls();
        findViewById(R.id.exo_prev).performClick();
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
    // Only the first event of a key press counts as a fresh press for the play and pause keys
    // below.
    boolean isInitial = event.getRepeatCount() == 0;
    switch (keyCode) {

      // Toggles the controls. When they appear, focus goes to whichever play or pause button
      // matches the current state.
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_DPAD_CENTER:
        View topBox = findViewById(R.id.app_video_top_box);
        if (topBox.getVisibility() == View.VISIBLE) {
          hideControls();
          return true;
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          // When playing, pause is visible and gets focus; otherwise play does.
          View btn = player.isPlaying() ? pauseButton : playButton;
          btn.requestFocus();
          return true;
        }

      // Up and down map to next and previous. Showing the controls first lets the performClick
      // pass onClick's visibility check.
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

      // Left and right only restart the hide timer. They do not reveal hidden controls.
      case KeyEvent.KEYCODE_DPAD_LEFT:
        cancelHideControls();
        scheduleHideControls();
        return true;

      case KeyEvent.KEYCODE_DPAD_RIGHT:
        cancelHideControls();
        scheduleHideControls();
        return true;

      case KeyEvent.KEYCODE_SPACE:
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        // Toggles playback. A repeated key event, with repeatCount above 0, always takes the pause
        // branch, even when playback is paused.
        if (isInitial && !player.isPlaying()) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          player.start();
          showPlayingState();
          pauseButton.requestFocus();
        } else {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          player.pause();
          showPausedState();
          playButton.requestFocus();
        }
        return true;

      // Only starts playback. The key is consumed even when the player is already playing.
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        if (isInitial && !player.isPlaying()) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          player.start();
          showPlayingState();
          pauseButton.requestFocus();
        }
        return true;

      // Stop and pause both only pause the player; nothing is released.
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        if (isInitial && player.isPlaying()) {
          cancelHideControls();
          showControls();
          scheduleHideControls();
          player.pause();
          showPausedState();
          playButton.requestFocus();
        }
        return true;

      // Routed through the on-screen fast-forward button, so it gets the same 1-second batching of
      // presses.
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
        cancelHideControls();
        showControls();
        scheduleHideControls();
        findViewById(R.id.exo_ffwd).performClick();
        return true;

      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
        cancelHideControls();
        showControls();
        scheduleHideControls();
        findViewById(R.id.exo_rew).performClick();
        return true;
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // Returning false tells the navigation view that no item was handled.
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any menu item first collapses the search view.
    resetSearchView();
    selectedMenuItem = item;
    // Handle item selection
    int id = item.getItemId();

    // Home starts the dashboard and finishes this activity. Settings opens on top, so returning
    // from it runs onResume here again.
    if (id == R.id.nav_home) {
      startActivity(new Intent(this, NewDashboardActivity.class));
      finish();
    }

    if (id == R.id.nav_settings) {
      startActivity(new Intent(this, SettingsActivity.class));
    }

    // Logout happens only after the user confirms with yes in the dialog.
    if (id == R.id.action_logout1) {
      if (context != null) {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
            .setTitle(getResources().getString(R.string.logout_title))
            .setMessage(getResources().getString(R.string.logout_message)).setPositiveButton(getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                AppUtils.logoutUser(context);
              }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
      }
    }

    // Returns true without calling super. Each change of the query filters the list only when
    // channelAdapter is set and the no-stream text is not visible.
    if (id == R.id.action_search) {
      searchView = (SearchView) MenuItemCompat.getActionView(item);
      searchView.setQueryHint(getResources().getString(R.string.search_channel));
      searchView.setIconifiedByDefault(false);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          // The first change after resetSearchView is consumed here, which clears the flag.
          if (searchClearing) {
            searchClearing = false;
          } else {
            noRecordText.setVisibility(View.GONE);

            if (channelAdapter != null && noStreamText != null && noStreamText.getVisibility() != View.VISIBLE) {
              channelAdapter.getFilter().filter(newText);
            }
          }

          return false;
        }
      });
      return true;
    }

    // Both refresh items ask for confirmation before calling AppUtils. Afterwards they fall
    // through to super like the other items.
    if (id == R.id.menu_load_channels_vod1) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      // set title
      alertDialogBuilder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
      // set dialog message
      alertDialogBuilder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
      alertDialogBuilder.setIcon(R.drawable.questionmark);
      alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          AppUtils.reloadChannelsAndVod(context);
        }
      });

      alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      // show alert
      alertDialogBuilder.show();
    }
    if (id == R.id.menu_load_tv_guide1) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      // set title
      alertDialogBuilder.setTitle(context.getResources().getString(R.string.confirm_to_refresh));
      // set dialog message
      alertDialogBuilder.setMessage(context.getResources().getString(R.string.do_you_want_toproceed));
      alertDialogBuilder.setIcon(R.drawable.questionmark);
      alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          AppUtils.reloadTvGuide(context);
        }
      });

      alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      // show alert
      alertDialogBuilder.show();
    }
    // Home, settings, logout and the refresh items all reach super here; only search returns
    // early.
    return super.onOptionsItemSelected(item);

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Reapplies the saved language and collapses search. It then replays currentIndex from the top
    // of playRecording on every resume, including a return from settings.
    super.onResume();

    AppUtils.applySavedLanguage(context);
    resetSearchView();
    if (player != null) {
      player.hideSystemUi();
      if (recordingFiles == null || recordingFiles.size() == 0) {
        showNoChannelMessage();
      } else {
        // playRecording hides the controls, then restorePlayback shows them for 7 seconds, so each
        // resume begins with the controls visible.
        playRecording(recordingFiles, currentIndex);
      }
      restorePlayback();
    }
  }

  @Override
  protected void onStop() {
    // A file still waiting to load after prev or next is played again by onResume.
    handler.removeCallbacksAndMessages(null);
    if (player != null) {
      // The position is saved before stopping, because the stop and release below come after it.
      long currentPosition = player.getCurrentPosition();

      seekPrefs = context.getSharedPreferences("currentSeekTime", MODE_PRIVATE);
      seekPrefsEditor = seekPrefs.edit();

      seekPrefsEditor.putString("currentSeekTime", String.valueOf(currentPosition));
      seekPrefsEditor.apply();
      // Without background play, the player is stopped, released and its background play stopped.
      // With it, the player only enters the background.
      if (!player.isBackgroundPlayEnabled()) {
        player.stopPlayback();
        player.release(true);
        player.stopBackgroundPlay();
      } else {
        player.enterBackground();
      }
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
   * Only GONE and VISIBLE are switched. An INVISIBLE view is left unchanged.
   */
  public void toggleView(View view) {
    if (view.getVisibility() == View.GONE) {
      view.setVisibility(View.VISIBLE);
    } else if (view.getVisibility() == View.VISIBLE) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Clock loop for clockThread. It calls updateClock, which posts to the UI thread, then sleeps
   * 500 ms, so the shown time lags by at most about half a second.
   */
  class ClockTicker implements Runnable {

    @Override
    public void run() {

      while (!Thread.currentThread().isInterrupted()) {

        try {
          updateClock();
          Thread.sleep(500);
        } catch (InterruptedException e) {
          // Sleep clears the interrupt flag when it throws, so it is set again here. That makes
          // the while test fail and ends the loop. Any other exception is ignored and the loop
          // goes on.
          Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
      }
    }
  }
}
