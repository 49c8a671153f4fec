package com.normetra.worldtviptvbox.view.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.normetra.worldtviptvbox.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/** The channel list of a player's side panel, narrowed by the search box to the names holding the query. */
public class ChannelAdapter implements Filterable {
    private final List<ChannelItem> channels;
    private List<ChannelItem> shownChannels;

    public ChannelAdapter(List<ChannelItem> channels) {
        this.channels = channels;
        this.shownChannels = channels;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<ChannelItem> found = new ArrayList<>();
                for (ChannelItem channel : channels) {
                    if (channel.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(channel);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shownChannels = (List<ChannelItem>) results.values;
            }
        };
    }
}
