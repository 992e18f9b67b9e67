package com.zenvavan.tellstory.music.entity;

/**
 * 音频来源（AudioToAudioItem 的输入类型；当前代码未读取其成员）
 */
public class Audio {
}
