package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

/** How many days after install the playback gate starts comparing the app's identity. */
public class EpgSettings {

    public static int getDayLimit() {
        // Counted in days. Changing it moves when the comparison starts.
        return 30;
    }
}
