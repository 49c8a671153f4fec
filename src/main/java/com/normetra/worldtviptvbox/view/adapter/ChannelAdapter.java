package com.normetra.worldtviptvbox.view.adapter;

import android.widget.Filterable;

/** The channel list of a player's side panel; the players only ask it for its search filter. */
public abstract class ChannelAdapter implements Filterable {
}
