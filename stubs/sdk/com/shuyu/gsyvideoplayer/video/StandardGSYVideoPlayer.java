// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (video decoding is not rebuilt): it takes the URL and plays
// nothing, its clock runs one second a second from the start offset to the stand-in duration, reporting progress
// and then completion.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    /** How long every video lasts on the stand-in. */
    public static final long DURATION_MS = 10_000;
    private final TextView titleView;
    private final ImageView backButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private long seekOnStart, position;
    private boolean playing, touchWidget, fullscreen;
    private GSYVideoProgressListener progressListener;
    private VideoAllCallBack callBack;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            position = Math.min(position + 1000, DURATION_MS);
            // The buffered percentage is always 0 here; GSYVideoPlayer reports how much is
            // buffered.
            if (progressListener != null)
                progressListener.onProgress((int) (position * 100 / DURATION_MS), 0, (int) position, (int) DURATION_MS);
            if (position >= DURATION_MS) {
                playing = false;
                onAutoCompletion();
            } else handler.postDelayed(this, 1000);
        }
    };

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * cacheWithPlay is ignored here; GSYVideoPlayer caches the stream while playing when it is
     * true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleView.setText(title);
        return true;
    }

    public String getUrl() { return url; }
    public TextView getTitleTextView() { return titleView; }
    public ImageView getBackButton() { return backButton; }
    /**
     * Stored only; in GSYVideoPlayer it turns the sliding gestures for progress, volume and
     * brightness on or off.
     */
    public void setIsTouchWiget(boolean b) { touchWidget = b; }
    public boolean isTouchWiget() { return touchWidget; }
    public void setIfCurrentIsFullscreen(boolean b) { fullscreen = b; }
    public boolean isIfCurrentIsFullscreen() { return fullscreen; }
    public void setGSYVideoProgressListener(GSYVideoProgressListener l) { progressListener = l; }
    public void setVideoAllCallBack(VideoAllCallBack c) { callBack = c; }
    public void setSeekOnStart(long ms) { seekOnStart = ms; }
    public boolean isPlaying() { return playing; }
    public GSYVideoManager getGSYVideoManager() { return GSYVideoManager.instance(); }
    public long position() { return position; }
    public long duration() { return DURATION_MS; }

    public void startPlayLogic() {
        GSYVideoManager.instance().setCurrent(this);
        position = seekOnStart;
        playing = true;
        handler.postDelayed(tick, 1000);
    }

    public void onVideoPause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void onVideoResume() {
        if (url == null || playing || position == 0 || position >= DURATION_MS) return;
        playing = true;
        handler.postDelayed(tick, 1000);
    }

    public void release() {
        onVideoPause();
    }

    protected void onAutoCompletion() {
        if (callBack != null) callBack.onAutoComplete(url);
    }
}
