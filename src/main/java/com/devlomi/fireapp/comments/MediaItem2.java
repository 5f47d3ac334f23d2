/*
 * Value object for one media entry: it holds an id, title, description, thumbnail URL, name, URL,
 * path, list position and a VideoInfo reference, all set by the single constructor. Only position,
 * selected and hidden can change later, through setters.
 */
package com.devlomi.fireapp.comments;

import app.video2.VideoInfo;

public class MediaItem2 {
    String id;
    String title;
    String description;
    String thumbUrl;
    String name;
    String url;
    VideoInfo reference;
    String path;
    boolean selected;
    int position;
    /**
     * hidden starts false and has a setter but no getter in this class.
     */
    boolean hidden = false;
    /** Set by the shorts feed once the video has started playing. */
    boolean played;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null description is replaced with "" and stored, so this getter never returns null and
     * later calls return the same stored empty string.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    /** The feed's callers pass the video's type/status as the description argument. */
    public String getType() {
        return getDescription();
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getName() {
        return name;
    }

    public VideoInfo getReference() {
        return reference;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public MediaItem2(String id, String title, String videoUrlId, String thumbUrl, String description, String path, String name, int position, VideoInfo reference) {
        this.id = id;
        this.title = title;
        // The videoUrlId argument is stored as url and returned by getUrl.
        this.url = videoUrlId;
        this.thumbUrl = thumbUrl;
        this.description = description;
        this.path = path;
        this.name = name;
        this.position = position;
        this.reference = reference;
    }
}
