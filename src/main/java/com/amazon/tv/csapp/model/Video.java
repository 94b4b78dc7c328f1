package com.amazon.tv.csapp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One help video: JSON {"id", "caption", "description", "url", "thumbnailURL", "length" (seconds), "tags": [..]}.
 * The description is the thumbnail's file name (e.g. "intro.png"), which names its cached image.
 * Serializable because VideoPreference, which holds it, goes into a fragment's arguments.
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String caption;
    private String description;
    private String url;
    private String thumbnailURL;
    private int length;
    private List<String> tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * The tags joined with commas, as the videos provider stores them (e.g. "welcome,setup").
     */
    public String getTagsAsString() {
        return tags == null ? "" : TextUtils.join(",", tags);
    }
}
