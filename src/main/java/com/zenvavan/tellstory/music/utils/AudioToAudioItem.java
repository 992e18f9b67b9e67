/*
 * Declares a single-method conversion from an Audio entity to an AudioItem.
 */
package com.zenvavan.tellstory.music.utils;

import com.zenvavan.tellstory.music.entity.Audio;
import com.zenvavan.tellstory.music.entity.AudioItem;

public interface AudioToAudioItem {
    AudioItem apply(Audio audio);
}
