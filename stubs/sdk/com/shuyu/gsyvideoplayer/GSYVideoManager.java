// Stand-in for GSYVideoPlayer's GSYVideoManager (video decoding is not rebuilt): the playing video's position and duration.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    StandardGSYVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Stops every player. */
    public static void releaseAllVideos() {
        if (INSTANCE.current != null) INSTANCE.current.release();
        INSTANCE.current = null;
    }

    public long getCurrentPosition() {
        return current == null ? 0 : current.position();
    }

    public long getDuration() {
        return current == null ? 0 : current.duration();
    }

    /** Called by the player that starts. */
    public void setCurrent(StandardGSYVideoPlayer player) {
        current = player;
    }
}
