// Stand-in for GSYVideoPlayer's ExoPlayer manager (a class name handed to PlayerFactory).
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
