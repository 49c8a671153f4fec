package com.normetra.worldtviptvbox.model;

import java.util.ArrayList;
import java.util.List;

/** The movie list a screen hands to the movie player: filled by the opener, read by NSTIJKPlayerVODActivity. */
public class PlaylistHolder {
    private static final PlaylistHolder INSTANCE = new PlaylistHolder();
    /**
     * The same list is returned on every call and changed in place. The opener fills it before the
     * player reads it.
     */
    private final List<ChannelItem> playlist = new ArrayList<>();

    public static PlaylistHolder getInstance() {
        return INSTANCE;
    }

    public List<ChannelItem> getPlaylist() {
        return playlist;
    }
}
