/*
 * Holds the push state in companion fields, shared by the whole process and kept only in memory.
 * register marks the device registered and reads its id from JPushInterface; the bind and alias
 * methods only record values.
 */
package com.allalix.push

import cn.jpush.android.api.JPushInterface
import com.allalix.hfs.HfsApp

/**
 * The app's push registration: the user the device receives pushes for, and its alias.
 */
class YxPush {
    companion object {
        var registered = false
            private set
        /** What the app does with an opened push. */
        var handler: PushHandler? = null
        /** The device's id at the push service ("" when it gave none). */
        var registrationId: String? = null
            private set

        /** Registers the device with the push service. */
        fun register() {
            // Set before the id is read, so it is true even when the service has no id yet.
            registered = true
            registrationId = JPushInterface.getRegistrationID(HfsApp.getInstance())
        }

        var boundUserId: String? = null
            private set
        var alias: String? = null
            private set

        fun bindUser(userId: String?) {
            boundUserId = userId
        }

        fun unbindUser() {
            boundUserId = null
        }

        fun setAlias(value: String?) {
            alias = value
        }

        fun clearAlias() {
            alias = null
        }
    }
}
