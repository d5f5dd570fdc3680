/*
 * Keeps the two debug environment checkboxes exclusive: checking this box unchecks the activity's
 * prerelease box and turns release on, and unchecking turns it off.
 */
package com.zenbelor.aicoach.homepage

import android.widget.CompoundButton
import com.allalix.yxrequest.ConfigUtils

internal class DebugReleaseCheckedChangeListener(private val activity: QrCodeActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            activity.cbPrerelease?.isChecked = false
            ConfigUtils.setUseRelease(true)
        } else {
            ConfigUtils.setUseRelease(false)
        }
    }
}
