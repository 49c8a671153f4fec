package com.normetra.worldtviptvbox.api;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's identifiers sent with the licence request: the key (the first network hardware
 * address) and the device id (the id stored last, the Android id until one is stored).
 */
public class DeviceIdHelper {
    private static final String PREFS = "deviceId";

    public static String getDeviceKey(Context context) {
        try {
            // Interfaces are taken in enumeration order; the first with a 6-byte address wins. The
            // result is "" when none has one or on SocketException.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder key = new StringBuilder();
                    for (byte b : mac) {
                        // Two upper-case hex digits per byte, joined by ":". A byte of -1 prints
                        // as "FF".
                        key.append(key.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    return key.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        // A stored id wins; the Android id is only the default for when none is stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("deviceId",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void storeDeviceId(Context context, String deviceId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).apply();
    }
}
