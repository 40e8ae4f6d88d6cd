/*
 * Writes a debug log line through Timber each time the observed lifecycle starts or stops. It
 * keeps no state and does nothing until it is registered on a lifecycle.
 */
package com.inqbarna.rac.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import javax.inject.Inject
import timber.log.Timber

/**
 * Logs when the app process comes to the foreground and goes to the background.
 */
class ApplicationObserver @Inject constructor() : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Timber.d("App in foreground")
    }

    override fun onStop(owner: LifecycleOwner) {
        Timber.d("App in background")
    }
}
