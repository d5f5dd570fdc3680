package com.allalix.push

/**
 * The app's push registration: the user the device receives pushes for, and its alias.
 */
class YxPush {
    companion object {
        var registered = false
            private set

        /** Registers the device for pushes. */
        fun register() {
            registered = true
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
