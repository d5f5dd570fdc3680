/*
 * Holds the auth token from getAuthToken, empty by default.
 */
package com.allalix.yxrequest.companionUser.entity

import java.io.Serializable

data class AuthTokenValue(
    var auth_token: String = ""
) : Serializable
