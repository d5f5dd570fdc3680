/*
 * Empty Serializable body types that carry no fields.
 */
package com.allalix.yxrequest.users.request

import java.io.Serializable

// Bodies of UsersService; nothing in the app builds them.
class LoginReq : Serializable
class ResetPwdReq : Serializable
class WeChatLoginReq : Serializable
