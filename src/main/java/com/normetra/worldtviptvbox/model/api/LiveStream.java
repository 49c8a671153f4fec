/*
 * Holder for one parsed stream entry, with a getter and setter for each field. Numeric values are
 * boxed Integers, so an absent value stays null instead of becoming 0.
 */
package com.normetra.worldtviptvbox.model.api;

/** One entry of the server's get_live_streams list. */
public class LiveStream {
    /**
     * An Integer here but a String in ChannelItem; String.valueOf on a null num gives the text
     * null, not an empty string.
     */
    private Integer num;
    private String name;
    private String streamType;
    /**
     * Auto-unboxing a null id, for example in int arithmetic or a comparison with an int, throws
     * NullPointerException.
     */
    private Integer streamId;
    private String streamIcon;
    private String epgChannelId;
    private String added;
    private String categoryId;
    private String customSid;
    /**
     * The archive flag and duration are Integers here, while ChannelItem stores both as text.
     */
    private Integer tvArchive;
    private String directSource;
    private Integer tvArchiveDuration;

    public Integer getNum() { return num; }
    public void setNum(Integer num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreamType() { return streamType; }
    public void setStreamType(String streamType) { this.streamType = streamType; }
    public Integer getStreamId() { return streamId; }
    public void setStreamId(Integer streamId) { this.streamId = streamId; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public String getEpgChannelId() { return epgChannelId; }
    public void setEpgChannelId(String epgChannelId) { this.epgChannelId = epgChannelId; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCustomSid() { return customSid; }
    public void setCustomSid(String customSid) { this.customSid = customSid; }
    public Integer getTvArchive() { return tvArchive; }
    public void setTvArchive(Integer tvArchive) { this.tvArchive = tvArchive; }
    public String getDirectSource() { return directSource; }
    public void setDirectSource(String directSource) { this.directSource = directSource; }
    public Integer getTvArchiveDuration() { return tvArchiveDuration; }
    public void setTvArchiveDuration(Integer tvArchiveDuration) { this.tvArchiveDuration = tvArchiveDuration; }
}
