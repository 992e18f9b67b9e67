package com.zenvavan.tellstory.music.entity;

/**
 * 播放列表项（AudioToAudioItem 的输出类型；当前代码未读取其成员）
 */
public class AudioItem {
}
