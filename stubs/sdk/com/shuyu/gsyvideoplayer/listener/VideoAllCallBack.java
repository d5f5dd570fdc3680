// Stand-in for GSYVideoPlayer's player callback (only the end of playback).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onAutoComplete(String url, Object... objects);
}
