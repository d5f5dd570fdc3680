/*
 * Parses the push JSON into an AdData and starts whatever Intent the app's ad handler builds for
 * it.
 */
package com.allalix.hfs.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allalix.hfs.HfsApp;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.config.entity.AdData;

/** Opens the page a push leads to: its extras are read as an ad and routed like one. */
public class JPushIntentUtil {
    public static void handlePushData(Context context, String json) {
        AdData ad = JsonUtils.fromJson(json, AdData.class);
        Intent intent = HfsApp.getInstance().getIntentHelp().getAdHandler(context, ad).getIntent(context, ad);
        // A null Intent means nothing is opened.
        if (intent != null) {
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to
            // work.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
