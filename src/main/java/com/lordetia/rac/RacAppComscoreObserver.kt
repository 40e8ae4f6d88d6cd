/*
 * Forwards lifecycle start and stop to comScore's foreground notifications. It has an effect only
 * once it is registered on a lifecycle.
 */
package com.lordetia.rac

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.comscore.Analytics

/**
 * Tells comScore when the app process enters and leaves the foreground.
 */
class RacAppComscoreObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Analytics.notifyEnterForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        Analytics.notifyExitForeground()
    }
}
