// Stand-in for GSYVideoPlayer's PlayerFactory: remembers the player manager class.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> manager;

    public static void setPlayManager(Class<?> cls) {
        manager = cls;
    }

    public static Class<?> getPlayManager() {
        return manager;
    }
}
