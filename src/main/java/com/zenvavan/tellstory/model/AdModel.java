/*
 * Plain data holder for one advertisement: an image URL, a type code, a target id, a name and a
 * link, each with a getter and setter.
 */
package com.zenvavan.tellstory.model;

/**
 * 我的页面广告；type：1 故事，2 系列，3 专题，4 网页
 */
public class AdModel {
    private String ad_url;
    /**
     * Nothing here checks that type holds one of the codes listed above.
     */
    private int type;
    private int url_id;
    private String name;
    private String href_url;

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUrl_id() {
        return url_id;
    }

    public void setUrl_id(int url_id) {
        this.url_id = url_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref_url() {
        return href_url;
    }

    public void setHref_url(String href_url) {
        this.href_url = href_url;
    }
}
