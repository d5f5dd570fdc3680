/*
 * Both entry points check the file, wrap it in the content Uri that ImageUtils.getUriForFile
 * gives, and grant read access on that Uri. They then start an Intent through start, which turns a
 * missing handler into a toast. The MIME type comes from the extension in the file name.
 */
package com.allalix.hfs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.allalix.utils.ImageUtils;
import com.allalix.utils.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens or shares a file of the app with another app, through a content Uri the other app may read.
 */
public class FileCompat {

    /** Opens file in an app that views its type; failMessage is shown when none can. */
    public static void openFile(Context context, File file, String failMessage) {
        // A null context returns silently, since no toast can be shown without one.
        if (context == null) return;
        if (file == null || !file.exists()) {
            ToastUtils.show(context, failMessage);
            return;
        }
        Uri uri = ImageUtils.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType(file));
        // Lets the app that handles the Intent read the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, failMessage);
    }

    /** Offers file to the apps that take a shared file of its type, under the title fileName. */
    public static void shareFile(Context context, File file, String fileName) {
        if (context == null) return;
        if (file == null || !file.exists()) {
            ToastUtils.show(context, "文件不存在");
            return;
        }
        Uri uri = ImageUtils.getUriForFile(context, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType(file));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, fileName);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app each time, and fileName is its title.
        start(context, Intent.createChooser(send, fileName), "没有可分享的应用");
    }

    /** The MIME type of the file's extension, any type when unknown. */
    static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "*/*";
    }

    private static void start(Context context, Intent intent, String failMessage) {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.show(context, failMessage);
        }
    }
}
