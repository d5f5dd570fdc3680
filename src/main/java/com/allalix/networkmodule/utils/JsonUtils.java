/*
 * Converts JSON with one shared Gson instance, which Gson allows across threads.
 */
package com.allalix.networkmodule.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON in and out with one Gson; unreadable text gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Gson reports malformed text with unchecked exceptions, so bad text and absent text both
        // come back as null.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
