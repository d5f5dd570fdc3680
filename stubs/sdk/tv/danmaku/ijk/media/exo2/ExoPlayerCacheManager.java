// Stand-in for GSYVideoPlayer's ExoPlayer cache manager (a class name handed to CacheFactory).
package tv.danmaku.ijk.media.exo2;

public class ExoPlayerCacheManager {
}
