package com.normetra.worldtviptvbox.view.ijkplayer.widget.media;

/** Holds a hidden string of the playback gate. This build carries no plain text for it. */
public class LicenseProvider {

    public static String getValue() {
        // Static constant that needs no instance or setup.
        return "";
    }
}
