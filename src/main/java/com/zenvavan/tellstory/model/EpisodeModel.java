/*
 * Data holder for one episode, Serializable so lists of episodes can travel in an Intent or
 * Bundle.
 */
package com.zenvavan.tellstory.model;

import java.io.Serializable;

/**
 * 故事的一集；isPlaying 是本地播放状态（"0"/"1"）
 */
public class EpisodeModel implements Serializable {
    private int id;
    private String title;
    private String video_url;
    /**
     * Length in milliseconds: PlayListAdapter divides it by 1000 to show mm:ss.
     */
    private int time;
    /**
     * A String, not a boolean: compare it with equals, and new instances start at "0".
     */
    private String isPlaying = "0";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(String isPlaying) {
        this.isPlaying = isPlaying;
    }
}
