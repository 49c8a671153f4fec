package com.normetra.worldtviptvbox.miscelleneious.common;

/**
 * Build-wide switches read by the screens. The fields stay non-final so that a screen can change them
 * at run time (LoginActivity sets multiUserLogin and resetRequired).
 */
public class AppConfig {
    // This build carries the multi-user screens.
    public static boolean multiUserMode = true;
    /**
     * Static and non-final, so a value set at run time lasts until the process ends.
     */
    public static boolean multiUserLogin = false;
    public static boolean resetRequired = false;
    public static boolean watermarkEnabled = false;
}
