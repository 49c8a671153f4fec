package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

/** Holds a hidden string of the playback gate, in two parts. This build carries no plain text for it. */
public class DeviceProfile {

    /**
     * Static constant that needs no instance or setup.
     */
    public static String getFirstPart() {
        return "";
    }

    public static String getSecondPart() {
        return "";
    }
}
