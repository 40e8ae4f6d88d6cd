// Stand-in for the Didomi consent SDK: it asks the user nothing and logs what it is asked to do.
package io.didomi.sdk

import android.app.Application
import androidx.fragment.app.FragmentActivity
import timber.log.Timber

data class DidomiInitializeParameters(val apiKey: String, val noticeId: String? = null)

class Didomi private constructor() {
    private var ready = false
    private val readyCallbacks = mutableListOf<() -> Unit>()

    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        Timber.i("Didomi initialized with notice ${parameters.noticeId}")
        ready = true
        readyCallbacks.forEach { it() }
        readyCallbacks.clear()
    }

    /** Runs the callback once the SDK is initialized, at once if it already is. */
    fun onReady(callback: () -> Unit) {
        if (ready) callback() else readyCallbacks += callback
    }

    /**
     * Only logs here; the Didomi SDK opens its preferences screen over the given activity.
     */
    fun showPreferences(activity: FragmentActivity) {
        Timber.i("Didomi preferences shown in ${activity.javaClass.simpleName}")
    }

    companion object {
        private val instance = Didomi()

        @JvmStatic
        fun getInstance() = instance
    }
}
