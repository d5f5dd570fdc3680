/*
 * Measures and empties the internal cache folder, and the external one when it exists, by walking
 * them recursively. clearCache deletes each folder's contents, never the folders themselves, and
 * then measures again. Anything that could not be deleted therefore shows up in its result.
 */
package com.allalix.hfs.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: the internal and external cache folders (Glide's images and the WebView's
 * files among them).
 */
public class CacheUtil {

    /** The size of the cache, formatted ("0B", "12.5KB", "3.2MB"...). */
    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    /** Deletes everything in the cache folders and returns the size left, formatted. */
    public static String clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return getCacheSize(context);
    }

    private static File[] cacheDirs(Context context) {
        File internal = context.getCacheDir();
        File external = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and then only the
        // internal folder counts.
        if (external == null) {
            return new File[]{internal};
        }
        return new File[]{internal, external};
    }

    private static long sizeOf(File file) {
        // Null or missing files count 0. A folder whose listing fails, so that listFiles returns
        // null, also counts 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a folder that is not empty.
        // Failed deletes are ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    static String formatSize(long bytes) {
        // For example, 1023 gives 1023B, 1536 gives 1.5KB and 1048576 gives 1.0MB. Locale.ROOT
        // keeps the decimal point a dot whatever the device language.
        if (bytes < 1024) return bytes + "B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.ROOT, "%.1fKB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.ROOT, "%.1fMB", mb);
        return String.format(Locale.ROOT, "%.1fGB", mb / 1024.0);
    }
}
