package com.zenvavan.tellstory.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索历史（xUtils 数据库表）
 */
@Table(name = "HistorySearchKeyModel")
public class HistorySearchKeyModel {
    /**
     * autoGen leaves the id to the database when a row is inserted.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "search_key")
    private String searchKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
