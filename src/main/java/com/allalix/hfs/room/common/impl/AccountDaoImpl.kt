/*
 * Keeps logins in a one-table SQLite database opened lazily through a shared helper. insert writes
 * an account and replaces any row with the same key. reset closes the database so the next call
 * reopens it. All three companion functions lock the same companion object.
 */
package com.allalix.hfs.room.common.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.allalix.hfs.HfsApp
import com.allalix.hfs.room.common.entities.AccountDb

/**
 * The accounts that logged in on this device, one row per user.
 */
class AccountDaoImpl {
    private class Helper : SQLiteOpenHelper(HfsApp.getInstance(), "accounts.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE account (user_id TEXT PRIMARY KEY, account TEXT, password TEXT, " +
                    "login_time INTEGER, auto_login INTEGER, login_type INTEGER, extra TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private var helper: Helper? = null

        @Synchronized
        private fun db(): SQLiteDatabase = (helper ?: Helper().also { helper = it }).writableDatabase

        @Synchronized
        fun insert(account: AccountDb) {
            val values = ContentValues().apply {
                // A null userId falls back to the account name as the key. So the same account
                // saved once without a userId and once with one makes two rows.
                put("user_id", account.userId ?: account.account)
                put("account", account.account)
                put("password", account.password)
                put("login_time", account.loginTime)
                put("auto_login", account.autoLogin)
                put("login_type", account.loginType)
                put("extra", account.extra)
            }
            // CONFLICT_REPLACE deletes the old row with that user_id and inserts the new one, so a
            // later login overwrites the password, time and flags.
            db().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /** Closes the database; the next use opens it again. */
        @Synchronized
        fun reset() {
            helper?.close()
            helper = null
        }
    }
}
