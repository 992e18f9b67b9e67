package com.zenvavan.tellstory.model;

/**
 * 收藏（CollectionAdapter 使用，无字段）
 */
public class CollectionModel {
}
