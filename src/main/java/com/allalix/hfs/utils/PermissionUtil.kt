package com.allalix.hfs.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.allalix.yxdnaui.dialog1a
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions through an activity and runs a block once they are all granted
 * (at once when they already are). A refusal of a required permission offers the app's settings
 * page; any other refusal is only told to the user.
 *
 * Storage permissions the system no longer grants are not asked for: WRITE_EXTERNAL_STORAGE from
 * Android 10 and READ_EXTERNAL_STORAGE from Android 13 (the app writes to its own folders and
 * the media store, which need neither).
 */
class PermissionUtil(private val activity: Activity) {
    private var permissions: Array<out String> = emptyArray()
    private var required = false

    fun permissions(vararg permissions: String): PermissionUtil {
        this.permissions = permissions
        return this
    }

    fun setRequired(required: Boolean): PermissionUtil {
        this.required = required
        return this
    }

    fun request(onGranted: () -> Unit) {
        val missing = permissions.filter { applies(it) }
            .filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            .distinct()
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        val registry = (activity as? ComponentActivity)?.activityResultRegistry
        if (registry == null) {
            // No result can reach us through a plain Activity: ask, and let the user repeat the action.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register(
            "permission_util_" + KEYS.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            if (missing.all { result[it] == true }) onGranted() else onDenied()
        }
        launcher.launch(missing.toTypedArray())
    }

    private fun onDenied() {
        if (activity.isFinishing) return
        if (!required) {
            Toast.makeText(activity, "权限被拒绝，无法使用该功能", Toast.LENGTH_SHORT).show()
            return
        }
        dialog1a(activity) {
            setDialogTitle("权限申请")
            setContent("需要开启相关权限才能使用该功能，请到设置中开启")
            negativeButton("取消", true) { }
            positiveButton("去设置", true) { openAppSettings() }
        }.show()
    }

    private fun openAppSettings() {
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    companion object {
        const val REQUEST_CODE = 0x7e01
        private val KEYS = AtomicInteger()

        @JvmStatic
        fun with(activity: Activity): PermissionUtil = PermissionUtil(activity)

        /** Whether the system still grants the permission on this version. */
        private fun applies(permission: String): Boolean = when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            Manifest.permission.READ_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            else -> true
        }
    }
}
