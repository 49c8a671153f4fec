/*
 * Mutable holder for one stored stream and its resume position. Most columns have only a setter;
 * the number, name, stream id, icon, container extension and seek time are the ones that can be
 * read back. ResumeStore.getResumeItem creates one holding just the stream id and the position.
 */
package com.normetra.worldtviptvbox.model;

/** A stored stream row (live, radio or movie) of iptv_live_streams, plus a saved playback position. */
public class ChannelItem {
    private int id;
    /**
     * The channel number is text here. AppUtils.parseNumber turns such text into an int, giving 0
     * for text such as "" or "12a".
     */
    private String num;
    private String name;
    private String streamType;
    private String streamId;
    private String streamIcon;
    private String epgChannelId;
    private String added;
    private String categoryId;
    private String customSid;
    /**
     * Kept as text, while LiveStream holds the archive flag and duration as Integer, so copying
     * needs a conversion; String.valueOf on a null Integer gives the text null.
     */
    private String tvArchive;
    private String directSource;
    private String tvArchiveDuration;
    private String typeName;
    private String categoryName;
    private String seriesNo;
    private String live;
    private String containerExtension;
    /**
     * Set from the seek_time column; ResumeStore.getProgress narrows it to int.
     */
    private long seekTime;

    public void setId(int id) { this.id = id; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setStreamType(String streamType) { this.streamType = streamType; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public void setEpgChannelId(String epgChannelId) { this.epgChannelId = epgChannelId; }
    public void setAdded(String added) { this.added = added; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setCustomSid(String customSid) { this.customSid = customSid; }
    public void setTvArchive(String tvArchive) { this.tvArchive = tvArchive; }
    public void setDirectSource(String directSource) { this.directSource = directSource; }
    public void setTvArchiveDuration(String tvArchiveDuration) { this.tvArchiveDuration = tvArchiveDuration; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setSeriesNo(String seriesNo) { this.seriesNo = seriesNo; }
    public void setLive(String live) { this.live = live; }
    public String getContainerExtension() { return containerExtension; }
    public void setContainerExtension(String containerExtension) { this.containerExtension = containerExtension; }
    /** The saved playback position in milliseconds (0 when none is stored). */
    public long getSeekTime() { return seekTime; }
    public void setSeekTime(long seekTime) { this.seekTime = seekTime; }
}
