/*
 * Routes an opened push: onCreate picks between splash and handler, pushExtras pulls the JSON from
 * the intent, and the activity finishes in every case.
 */
package com.allalix.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.allalix.hfs.base.BaseActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * The invisible screen a push notification opens: with the app running the push's extras go to
 * the push handler, otherwise the app starts from its splash screen.
 */
open class TransActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        YxPush.handler?.let {
            // When BaseActivity reports no top activity, no app screen is alive to take the push,
            // so the app starts over.
            if (BaseActivity.getTopActivity() == null) it.openSplash(this)
            else it.handlePushMessage(this, pushExtras(intent))
        }
        finish()
    }

    /** The extras of the push: the notification's data or its "JMessageExtra" ({"n_extras": {...}}). */
    private fun pushExtras(intent: Intent): JSONObject? = try {
        val raw = intent.data?.toString() ?: intent.getStringExtra("JMessageExtra")
        // The data URI wins over the extra; an "n_extras" object replaces the outer JSON, and text
        // that isn't JSON gives the handler null.
        raw?.let { JSONObject(it).let { json -> json.optJSONObject("n_extras") ?: json } }
    } catch (e: JSONException) {
        null
    }

    open fun clearViewCache() {}

    open fun getCachedView(id: Int): View? = findViewById(id)
}
