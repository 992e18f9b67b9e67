package com.zenvavan.tellstory.model;

/**
 * 排行榜列表项：与故事列表项同样的字段
 */
public class RangkingModel extends StoryModel {
}
