/*
 * Gives each login kind a fixed integer value, 1 or 2.
 */
package com.allalix.yxrequest.enums

/**
 * How an account logged in: with the app's own phone login, or from a school (B) port.
 */
enum class LoginType(val value: Int) {
    HFS(1),
    B_PORT(2)
}
