/*
 * Wraps Glide for the app's screens. The asynchronous loaders first pass the usable check, then
 * tie the request to the given context's lifecycle and deliver it into an ImageView. Each loader
 * applies its own placeholder, crop or fit, and rounding. The two synchronous methods use the
 * application context and block on Glide's future, so they belong on a worker thread. The CORNER_
 * constants are bit flags that select which corners loadRoundImage rounds.
 */
package com.allalix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image loading through Glide: into views, or synchronously on a worker thread.
 */
public class GlideUtil {
    /** Corners of loadRoundImage, to be or-ed together (15: all four). */
    public static final int CORNER_TOP_LEFT = 1;
    /**
     * Each corner owns its own bit, so any subset is a distinct sum: 3 means both top corners and
     * 12 means both bottom corners.
     */
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    /** Loads the image (a URL, Uri, File, resource id...) at its own size; call off the main thread. */
    public static Bitmap getImageSync(Context context, Object model) throws Exception {
        // submit() without a size asks for the original dimensions. get() blocks until the load
        // ends and rethrows its failure as an exception to the caller.
        return Glide.with(context.getApplicationContext()).asBitmap().load(model).submit().get();
    }

    /**
     * Fetches the image into Glide's disk cache and returns the cached file; width and height
     * Integer.MIN_VALUE keep the original. Call off the main thread; null when it cannot be read.
     */
    public static File downloadFileSync(Context context, Uri uri, int width, int height) {
        try {
            // Any failure, whether a bad uri, an I/O error or an interruption, ends up in the
            // catch and yields null, so callers must check the result.
            return Glide.with(context.getApplicationContext()).downloadOnly().load(uri).submit(width, height).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Passes a null listener, so the outcome is reported to no one.
        loadImage(context, url, imageView, null);
    }

    /** Loads url into imageView; listener (may be null) hears of the outcome. */
    public static void loadImage(Context context, String url, ImageView imageView, RequestListener<Drawable> listener) {
        if (!usable(context, imageView)) return;
        // The listener is attached before into(), so it hears both success and failure of this one
        // load.
        Glide.with(context).load(url).listener(listener).into(imageView);
    }

    /** Loads url into imageView, showing placeholder while loading and when it fails. */
    public static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        loadImageWithPlaceholder(context, url, placeholder, imageView);
    }

    /** Shows placeholder while loading and instead of an empty or broken url. */
    public static void loadImageWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        if (!usable(context, imageView)) return;
        // placeholder covers the load in progress, error covers a failed load, and fallback covers
        // a null url. The same image therefore shows in all three cases.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder).fallback(placeholder))
                .into(imageView);
    }

    /**
     * Loads url cropped to the view with rounded corners: radiusDp in dp, corners a mask of the
     * CORNER_ constants.
     */
    public static void loadRoundImage(Context context, String url, float radiusDp, int corners, int placeholder,
                                      ImageView imageView) {
        if (!usable(context, imageView)) return;
        // The radius is converted from dp to pixels. For example, 8 dp at density 2.75 gives 22
        // px.
        float px = radiusDp * context.getResources().getDisplayMetrics().density;
        // Glide's GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left in
        // that order, so the mask is read in that order too. With corners 3, only the two top
        // corners get px and the bottom ones stay square.
        GranularRoundedCorners rounded = new GranularRoundedCorners(
                (corners & CORNER_TOP_LEFT) != 0 ? px : 0, (corners & CORNER_TOP_RIGHT) != 0 ? px : 0,
                (corners & CORNER_BOTTOM_RIGHT) != 0 ? px : 0, (corners & CORNER_BOTTOM_LEFT) != 0 ? px : 0);
        // CenterCrop runs before the rounding, so the corners are cut from the already-cropped
        // image and match the view's edges.
        Glide.with(context).load(url)
                .apply(new RequestOptions().transform(new CenterCrop(), rounded)
                        .placeholder(placeholder).error(placeholder).fallback(placeholder))
                .into(imageView);
    }

    /** An icon: fitted into the view, placeholder until it loads or when it fails. */
    public static void loadIcon(Context context, String url, int placeholder, ImageView imageView) {
        if (!usable(context, imageView)) return;
        // fitCenter scales the whole icon inside the view without cutting any of it off.
        Glide.with(context).load(url)
                .apply(new RequestOptions().fitCenter().placeholder(placeholder).error(placeholder).fallback(placeholder))
                .into(imageView);
    }

    /** A cell of an image grid: cropped to fill the cell. */
    public static void loadGridImage(Context context, String url, ImageView imageView) {
        if (!usable(context, imageView)) return;
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(imageView);
    }

    /** Glide refuses a destroyed activity. */
    private static boolean usable(Context context, ImageView imageView) {
        if (context == null || imageView == null) return false;
        // A null context or view skips the load silently. Non-Activity contexts, such as the
        // application, always pass; only a destroyed Activity is rejected.
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}
