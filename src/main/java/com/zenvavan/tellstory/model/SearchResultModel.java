package com.zenvavan.tellstory.model;

/**
 * 搜索结果列表项：与故事列表项同样的字段
 */
public class SearchResultModel extends StoryModel {
}
