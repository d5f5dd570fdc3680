/*
 * Acts as a pass-through screen. It launches the system settings, waits for them to close, then
 * finishes with RESULT_OK and the key_input value it was started with.
 */
package com.sylerio.lnkscreen

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

/**
 * Opens the system settings and, when the user comes back, returns to its caller with the
 * "key_input" it was given.
 */
class SystemSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreate the settings are already open, so launching is skipped and the pending
        // result still arrives.
        if (savedInstanceState != null) return
        try {
            startActivityForResult(Intent(Settings.ACTION_SETTINGS), 1)
        } catch (e: ActivityNotFoundException) {
            // When no settings screen exists, it returns to the caller at once.
            returnToCaller()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        returnToCaller()
    }

    private fun returnToCaller() {
        // key_input is 0 when the caller sent none.
        setResult(RESULT_OK, Intent().putExtra("key_input", intent.getIntExtra("key_input", 0)))
        finish()
    }
}
