/*
 * Drives Play in-app updates. A successful update-info query checks availability and picks
 * IMMEDIATE or FLEXIBLE from a remote minimum version, then starts the flow through the activity
 * saved by register. A listener added in register publishes download progress to installStatus.
 * register must run before the info query succeeds, because while currentActivity is null
 * requestUpdate does nothing. unregister clears the activity and removes the listener.
 */
package com.lordetia.rac.utils

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.lordetia.rac.BuildConfig
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.RemoteConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class InAppUpdatesProcessorImpl(
    private val appUpdateManager: AppUpdateManager,
    private val racPersistence: RacPersistence,
    private val remoteConfig: RemoteConfig,
) : InAppUpdatesProcessor {
    private var appUpdatesListener: InstallStateUpdatedListener? = null
    private var currentActivity: Activity? = null
    override val installStatus = MutableStateFlow<InAppUpdatesProcessor.Status?>(null)

    override fun checkAppUpdateAvailability(activity: Activity) {
        // Reads currentActivity when the update info arrives, not when the check is called, so an
        // unregister in between skips the flow.
        fun requestUpdate(appUpdateInfo: AppUpdateInfo, updateType: Int) =
            currentActivity?.let { currentActivity ->
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    currentActivity,
                    AppUpdateOptions.defaultOptions(updateType),
                    REQUEST_UPDATE,
                )
            }

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            GlobalScope.launch {
                if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return@launch
                // Force an immediate update when the remote minimum version is above this build
                val updateType = if (requiresImmediateUpdate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                    requestUpdate(appUpdateInfo, updateType)
                }
            }
        }
    }

    private fun registerAppUpdateStatus() {
        // Each registration gets a fresh flag, so each listener publishes Downloading only on the
        // first DOWNLOADING event, while every DOWNLOADED event sets Downloaded again.
        val trackDownloadingInstallStatus = AtomicBoolean()

        val appUpdatesListener =
            InstallStateUpdatedListener { state ->
                when (state.installStatus()) {
                    InstallStatus.DOWNLOADING -> if (trackDownloadingInstallStatus.compareAndSet(false, true)) installStatus.value =
                        InAppUpdatesProcessor.Status.Downloading
                    InstallStatus.DOWNLOADED -> installStatus.value = InAppUpdatesProcessor.Status.Downloaded
                    else -> {}
                }
            }
        appUpdateManager.registerListener(appUpdatesListener)
        // Kept so that unregister can remove this same listener instance.
        this.appUpdatesListener = appUpdatesListener
    }

    private fun unregisterAppUpdatesStatus() {
        appUpdatesListener?.let(appUpdateManager::unregisterListener)
    }

    override fun register(activity: Activity) {
        currentActivity = activity

        registerAppUpdateStatus()
    }

    override fun unregister() {
        currentActivity = null

        unregisterAppUpdatesStatus()
    }

    /**
     * Reports true only for this processor's request code when the result is not RESULT_OK and the
     * update was immediate. A cancelled flexible update returns false.
     */
    override fun updateImmediateCancelled(
        requestCode: Int,
        resultCode: Int,
    ): Boolean = requestCode == REQUEST_UPDATE && Activity.RESULT_OK != resultCode && requiresImmediateUpdate

    override fun completeUpdate() {
        // Installs an update that has already been downloaded; it is meant to follow a Downloaded
        // status.
        appUpdateManager.completeUpdate()
    }

    /**
     * Computed once per instance on first use, so later remote config changes do not affect it.
     */
    private val requiresImmediateUpdate by lazy {
        // The update is immediate only when the remote minimum is strictly higher than this build's version.
        Version(remoteConfig.getString("min_android_version")).isHigher(Version(BuildConfig.VERSION_NAME))
    }

    companion object {
        private const val REQUEST_UPDATE = 2
    }
}
