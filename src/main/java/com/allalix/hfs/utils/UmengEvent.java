package com.allalix.hfs.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Reports user actions to the analytics service.
 */
public class UmengEvent {

    public static void onEvent(Context context, String eventId) {
        if (context == null || eventId == null || eventId.isEmpty()) return;
        MobclickAgent.onEvent(context.getApplicationContext(), eventId);
    }

    /** An action with attributes (name to value). */
    public static void onEventWithAttributes(Context context, String eventId, Map<String, Object> attributes) {
        if (context == null || eventId == null || eventId.isEmpty()) return;
        MobclickAgent.onEventObject(context.getApplicationContext(), eventId, attributes);
    }
}
