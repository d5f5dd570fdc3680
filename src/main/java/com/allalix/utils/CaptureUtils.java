/*
 * Draws a view into a new bitmap of its own size.
 */
package com.allalix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Pictures of what a view shows.
 */
public class CaptureUtils {
    /** The visible part of the page, or null when the WebView has no size yet. */
    public static Bitmap captureWebView(WebView webView) {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1080 by 1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
