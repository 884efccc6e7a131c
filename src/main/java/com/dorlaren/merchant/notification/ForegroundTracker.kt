package com.dorlaren.merchant.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities, so a push can tell whether the app is on screen (and show the in-app alert) or not.
 * Registered by MerchantApplication.
 */
object ForegroundTracker : Application.ActivityLifecycleCallbacks {
    private var started = 0

    fun isForeground(): Boolean = started > 0

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0) started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
