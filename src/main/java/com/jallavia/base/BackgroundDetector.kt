/*
 * Counts the activities that have been started and not yet stopped, using the application's
 * lifecycle callbacks, and tells listeners when that count moves between zero and one. The
 * constructor registers the callbacks and also sets the shared instance, so getInstance only works
 * once a detector has been constructed.
 */
package com.jallavia.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells its listeners when the app's last started screen stops (background) and when a screen
 * starts again (foreground). The newest detector made is the one getInstance returns.
 */
abstract class BackgroundDetector(app: Application) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onBecameBackground()
        fun onBecameForeground()
    }

    private val listeners = mutableListOf<Listener>()
    /**
     * Only the change from 0 to 1 fires onBecameForeground, and only the change from 1 to 0 fires
     * onBecameBackground. Any other change of the count notifies no one.
     */
    private var startedScreens = 0

    init {
        app.registerActivityLifecycleCallbacks(this)
        instance = this
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedScreens++ == 0) listeners.forEach { it.onBecameForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedScreens == 0) listeners.forEach { it.onBecameBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * getInstance throws UninitializedPropertyAccessException if it is called before any
         * detector has been constructed.
         */
        private lateinit var instance: BackgroundDetector

        fun getInstance(): BackgroundDetector = instance
    }
}
