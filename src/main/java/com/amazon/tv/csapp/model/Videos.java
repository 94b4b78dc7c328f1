/*
 * Wraps the help video list; isValid rejects a missing list and an empty one alike, so {"videos":
 * []} counts as invalid.
 */
package com.amazon.tv.csapp.model;

import java.util.List;

/**
 * The help videos: JSON {"videos": [Video, ...]}.
 */
public class Videos extends BaseModel {

    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    @Override
    public boolean isValid() {
        return videos != null && !videos.isEmpty();
    }
}
