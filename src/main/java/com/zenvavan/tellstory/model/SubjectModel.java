/*
 * Holds one topic. StoryPresenter.getSubject parses a list of these from data.topic.data and shows
 * only the first.
 */
package com.zenvavan.tellstory.model;

/**
 * 专题
 */
public class SubjectModel {
    /**
     * Numeric topic id.
     */
    private int id;
    private String title;
    /**
     * Address of the topic's image; it is stored as given and not checked here.
     */
    private String img_url;
    private String description;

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

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
