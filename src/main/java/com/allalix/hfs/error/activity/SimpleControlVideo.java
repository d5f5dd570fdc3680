/*
 * Adds two things to the stock player: lubo overrides any request to enable touch gestures, and
 * one Runnable is told when playback runs to its end.
 */
package com.allalix.hfs.error.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The full-screen player of VideoPlayActivity: a recorded lesson (lubo) cannot be seeked by touch,
 * and the end of playback is reported to one listener.
 */
public class SimpleControlVideo extends StandardGSYVideoPlayer {
    private boolean lubo;
    private Runnable playCompleteListener;

    public SimpleControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLubo(boolean lubo) {
        this.lubo = lubo;
    }

    @Override
    public void setIsTouchWiget(boolean touchWidget) {
        // lubo is read only here, so call setLubo before setIsTouchWiget; with lubo true, a
        // request for true still passes false.
        super.setIsTouchWiget(touchWidget && !lubo);
    }

    public void setPlayCompleteListener(Runnable listener) {
        playCompleteListener = listener;
    }

    @Override
    protected void onAutoCompletion() {
        // The player's own end-of-playback handling runs before the listener.
        super.onAutoCompletion();
        if (playCompleteListener != null) {
            playCompleteListener.run();
        }
    }
}
