/*
 * Adds one String extension so a message logs itself as message.d(TAG).
 */
package com.allalix.hfs.utils

import android.util.Log

/** Logs this text at debug level under tag. */
fun String.d(tag: String) {
    Log.d(tag, this)
}
