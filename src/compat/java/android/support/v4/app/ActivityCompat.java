/*
 * Forwards both start calls unchanged to androidx.core's ActivityCompat and ContextCompat, so code
 * that is compiled against the old support package names still runs the androidx implementation
 * with the same arguments.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the support ActivityCompat that ARouter calls, delegating to androidx (Jetifier's job under Gradle). */
public class ActivityCompat {
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

    public static void startActivity(android.content.Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }
}
