/*
 * Works out the folders where the app keeps photos and exported files, creating each folder on
 * demand, and compresses bitmaps to JPEG bytes. Every folder prefers the app's external files area
 * and drops back to the internal files folder when external storage is unavailable, so callers
 * always get a usable path.
 */
package com.allalix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Where the app keeps its files: the app's folder on the external storage (no permission needed).
 */
public class FileUtil {

    /** The folder photos taken for the app go to; created if missing. */
    public static File getPhotoDir(Context context) {
        // getExternalFilesDir returns null when the external storage is not mounted, which is why
        // the internal fallback follows.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "photo");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The root folder of the app's saved files, ending with "/"; "" when the shared storage is not
     * available.
     */
    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return "";
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, so "<root>/" plus
        // "a.pdf" gives "<root>/a.pdf".
        return dir.getAbsolutePath() + File.separator;
    }

    /** The folder exported files go to when no other is set: "<root>/export" (or the app's own files). */
    public static String getDefaultPath(Context context) {
        String root = getRootPath(context);
        // An empty root means external storage is missing, so the export folder moves into
        // internal storage instead.
        File dir = root.isEmpty() ? new File(context.getFilesDir(), "export") : new File(root, "export");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The bitmap as JPEG bytes at the given quality (0-100); null for no bitmap. */
    public static byte[] compressImage(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality is clamped into 0..100, so 150 becomes 100 and -5 becomes 0 before it
        // reaches compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        return out.toByteArray();
    }
}
