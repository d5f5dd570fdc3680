/*
 * Keeps the two debug environment checkboxes exclusive: checking this box unchecks the activity's
 * release box and turns prerelease on, and unchecking turns it off.
 */
package com.zenbelor.aicoach.homepage

import android.widget.CompoundButton
import com.allalix.yxrequest.ConfigUtils

internal class DebugPrereleaseCheckedChangeListener(private val activity: QrCodeActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            activity.cbRelease?.isChecked = false
            ConfigUtils.setUsePrerelease(true)
        } else {
            ConfigUtils.setUsePrerelease(false)
        }
    }
}
