/*
 * Reads the app-wide notification switch through NotificationManagerCompat and opens the matching
 * system settings page, falling back to the app details page.
 */
package com.allalix.hfs.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * The app's notification permission: whether the user allows it, and the system page to change it.
 */
object NotificationUtil {

    fun isEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Opens the app's notification settings (the app's details page on old systems). */
    fun openSettings(context: Context) {
        // Android 8.0 and later have a per-app notification page keyed by EXTRA_APP_PACKAGE. Older
        // systems get the details page named by a package: Uri.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Runs when the first page has no activity, and it always adds FLAG_ACTIVITY_NEW_TASK,
            // whatever the context.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
