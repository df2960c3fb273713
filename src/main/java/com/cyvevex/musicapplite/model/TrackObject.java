/*
 * A track with an id and title fixed at construction, plus a local path and artwork, permalink and
 * stream URLs, any of which may be null.
 */
package com.cyvevex.musicapplite.model;

public class TrackObject implements Cloneable {

    private long id;
    private String title;
    private String path;
    private String artworkUrl;
    private String permalinkUrl;
    private String streamUrl;

    public TrackObject(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * This is a shallow copy, but every field is a long or an immutable String, so later setter
     * calls on either object do not reach the other. The catch cannot run, because the class
     * implements Cloneable.
     */
    @Override
    public TrackObject clone() {
        try {
            return (TrackObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
