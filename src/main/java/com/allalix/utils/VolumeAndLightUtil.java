/*
 * Reads the current music volume from AudioManager.
 */
package com.allalix.utils;

import android.content.Context;
import android.media.AudioManager;

/** The device's sound volume. */
public class VolumeAndLightUtil {
    /** The volume of the music stream now. */
    public static int getMusicVolume(Context context) {
        // The value is a step index from 0 up to the stream's maximum volume, not a percentage.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
