// Stand-in for GSYVideoPlayer's CacheFactory: remembers the cache manager class.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<?> manager;

    public static void setCacheManager(Class<?> cls) {
        manager = cls;
    }

    public static Class<?> getCacheManager() {
        return manager;
    }
}
