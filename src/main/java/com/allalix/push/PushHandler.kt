package com.allalix.push

import android.content.Context
import org.json.JSONObject

/** What the app does with a push the user opened. */
interface PushHandler {
    /** Starts the app from its splash screen, marked as opened from a push. */
    fun openSplash(context: Context)

    /** Opens what the push's extras lead to. */
    fun handlePushMessage(context: Context, jsonObject: JSONObject?)
}
