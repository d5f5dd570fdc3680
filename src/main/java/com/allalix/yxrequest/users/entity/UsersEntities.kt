/*
 * Empty Serializable classes used only as answer types; they declare no fields for an answer to be
 * read into.
 */
package com.allalix.yxrequest.users.entity

import java.io.Serializable

// Answers of UsersService; nothing in the app reads their fields.
class CaptchaData : Serializable
class CareerToken : Serializable
class MatchStudentInfo : Serializable
class MatchUserInfo : Serializable
class PushTagInfo : Serializable
class VirtualStudent : Serializable
