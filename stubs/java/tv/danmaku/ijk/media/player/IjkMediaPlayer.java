package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, a native renderer that is not served here. It keeps the
 * state the player view drives (source, options, display, prepared callback, playing, position)
 * and decodes nothing: prepareAsync reports "prepared" on the main thread, the position moves only
 * by seekTo, the duration stays 0 and there are no tracks.
 */
public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> options = new HashMap<>();
    private String dataSource;
    private SurfaceHolder display;
    private OnPreparedListener onPreparedListener;
    private boolean playing;
    private long position;

    /** Nothing native to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Both profile methods have empty bodies in this stub, while ijkplayer declares them as native
     * calls.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Reports prepared from the main thread, unless released before. */
    public void prepareAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onPreparedListener != null && dataSource != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }

    public IjkTrackInfo[] getTrackInfo() {
        return new IjkTrackInfo[0];
    }

    /** There are no tracks to switch to. */
    public void selectTrack(int track) {
    }

    public void release() {
        playing = false;
        dataSource = null;
        display = null;
        onPreparedListener = null;
    }

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public static class IjkTrackInfo {
        public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
        public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

        private int trackType;
        private String language;

        public int getTrackType() {
            return trackType;
        }

        public String getLanguage() {
            return language;
        }
    }
}
