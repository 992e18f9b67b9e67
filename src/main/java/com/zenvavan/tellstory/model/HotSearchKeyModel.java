/*
 * Holds one hot search term under the field name search_key, with getter and setter.
 */
package com.zenvavan.tellstory.model;

/**
 * 热门搜索词
 */
public class HotSearchKeyModel {
    private String search_key;

    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }
}
