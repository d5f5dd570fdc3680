/*
 * Converts images between Bitmap and base64 text, and produces shareable Uris for files. Uris go
 * through the app's FileProvider, whose authority is built from the package name, and fall back to
 * a plain file Uri. The base64 helpers pair a decoder for incoming image data with a PNG encoder
 * for outgoing data.
 */
package com.allalix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Image conversions and content Uris for the app's files.
 */
public class ImageUtils {

    /** The authority of the app's FileProvider (declared in the manifest). */
    public static String getFileProviderAuthority(Context context) {
        // This string has to equal the provider authority in the manifest, or getUriForFile below
        // always falls back.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A Uri other apps may read the file through: the app's FileProvider, or a file Uri when the
     * file lies outside the provider's folders.
     */
    public static Uri getUriForFile(Context context, File file) {
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside its
            // configured paths, and that exception is what selects the file Uri.
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /** Decodes base64 image data (without a "data:" prefix); null when it is not an image. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image format it
        // understands.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The bitmap as base64 PNG data, without line breaks; null for no bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on a single line, which suits embedding it in JSON or a data URL.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
