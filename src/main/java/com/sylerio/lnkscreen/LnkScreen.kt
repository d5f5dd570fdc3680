/*
 * Sets up the floating button for one app. Lifecycle callbacks attach the button when a screen
 * resumes and remove it when the screen pauses.
 */
package com.sylerio.lnkscreen

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * File-level flag that keeps the callbacks registered once per process, however often
 * initLnkScreen runs.
 */
private var registered = false

/**
 * Puts the kiosk settings button on every screen of the app [packageName] while it is in front,
 * starting with [activity].
 */
fun initLnkScreen(application: Application, activity: Activity, packageName: String) {
    // Does nothing when called for a different package name.
    if (application.packageName != packageName) return
    if (!registered) {
        registered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) = InPageFloatingManager.attach(a)
            override fun onActivityPaused(a: Activity) = InPageFloatingManager.detach(a)
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }
    // Attaches to the given screen right away; a later resume callback adds no second button,
    // because attach checks the tag.
    if (!activity.isFinishing) InPageFloatingManager.attach(activity)
}
