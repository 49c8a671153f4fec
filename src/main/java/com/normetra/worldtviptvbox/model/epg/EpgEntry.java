/*
 * Mutable holder that ImportStreamsActivity.guide fills from one programme element. Start, stop
 * and channel come from its attributes, and title and description from its child elements; each
 * stays null when absent.
 */
package com.normetra.worldtviptvbox.model.epg;

/** One programme of the XMLTV guide. */
public class EpgEntry {
    private String title;
    /**
     * Raw XMLTV timestamp text, stored as read and never parsed here.
     */
    private String start;
    private String stop;
    private String description;
    private String channelId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getStop() { return stop; }
    public void setStop(String stop) { this.stop = stop; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
}
