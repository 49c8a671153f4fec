package com.normetra.worldtviptvbox.database;

import android.content.Context;

/**
 * Channel data kept outside the stream tables; cleared whenever the stored lists are reset.
 */
public class ChannelCache {
    private final Context context;

    public ChannelCache(Context context) {
        this.context = context;
    }

    public void clear() {
        // Removes every key in "channelCache"; apply writes to disk in the background.
        context.getSharedPreferences("channelCache", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
