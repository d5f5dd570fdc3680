// Stand-in for XBanner's com.stx.xhb.xbanner.XBanner (not served on Maven Central): one page per item, inflated and bound through the adapter; the first shows.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private int layoutResId;
    private final List<Object> models = new ArrayList<>();
    private boolean autoPlay;
    private boolean pointsVisible;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerData(int layoutResId, List<?> data) {
        this.layoutResId = layoutResId;
        models.clear();
        models.addAll(data);
    }

    /**
     * Stored only: pages never turn by themselves here, unlike XBanner with auto-play on.
     */
    public void setAutoPlayAble(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Stored only: no indicator points are drawn here, unlike XBanner.
     */
    public void setPointsIsVisible(boolean visible) {
        pointsVisible = visible;
    }

    public boolean isPointsVisible() {
        return pointsVisible;
    }

    public void setmAdapter(XBannerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            View page = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            adapter.loadBanner(this, models.get(i), page, i);
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(page);
        }
    }
}
