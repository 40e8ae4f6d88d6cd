/*
 * Contract for Play in-app updates. An activity registers and asks for a check. `installStatus`
 * reports download progress, `completeUpdate` installs, and `updateImmediateCancelled` classifies
 * activity results.
 */
package com.lordetia.rac.utils

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

interface InAppUpdatesProcessor {
    enum class Status { Downloading, Downloaded }

    val installStatus: StateFlow<Status?>
    fun register(activity: Activity)
    fun unregister()
    fun checkAppUpdateAvailability(activity: Activity)
    fun updateImmediateCancelled(requestCode: Int, resultCode: Int): Boolean
    fun completeUpdate()
}
