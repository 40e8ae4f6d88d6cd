/*
 * Starts the application process: it sets up logging, Firebase crash reporting and the Didomi
 * consent SDK. It starts comScore analytics only after Didomi reports ready. Process-lifecycle
 * observers are added for the media manager, the application observer and, once analytics has
 * started, comScore.
 */
package com.lordetia.rac

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.UsagePropertiesAutoUpdateMode
import com.comscore.util.log.LogLevel
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lordetia.audioplayer.NotificationManager
import com.lordetia.rac.domain.MediaManager
import com.inqbarna.rac.core.ApplicationObserver

import dagger.hilt.android.HiltAndroidApp

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters

import javax.inject.Inject

import timber.log.Timber

@HiltAndroidApp(Application::class)
class RacApp : Hilt_RacApp() {

    @Inject
    lateinit var mediaManager: MediaManager

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var applicationObserver: ApplicationObserver

    override fun onCreate() {
        // The tree is planted before super.onCreate, so anything logged during injection is
        // captured too.
        Timber.plant(AppTree())
        // Hilt's generated base injects the lateinit fields here, so none of them may be read
        // before this call.
        super.onCreate()

        ProcessLifecycleOwner.get().lifecycle.addObserver(mediaManager)

        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        setupDidomi()

        ProcessLifecycleOwner.get().lifecycle.addObserver(applicationObserver)
    }

    private fun setupDidomi() {
        // If initialize throws, the catch only logs the error, and comScore reporting is never
        // started.
        try {
            Didomi.getInstance().initialize(
                this, DidomiInitializeParameters(
                    apiKey = "YOUR_DIDOMI_API_KEY",
                    noticeId = DidomiNoticeID
                )
            )
            // Analytics configuration waits for this callback, so comScore starts only after the
            // consent SDK is ready.
            Didomi.getInstance().onReady {
                setupComscoreReporting()
            }
        } catch (e: Exception) {
            Timber.e("Error while initializing the Didomi SDK: $e")
        }
    }

    private fun setupComscoreReporting() {
        val publisherConfig = PublisherConfiguration.Builder().apply {
            publisherId("YOUR_COMSCORE_PUBLISHER_ID")
        }.build()
        Analytics.getConfiguration().apply {
            addClient(publisherConfig)
            // Usage properties keep updating while the app is in the background as well as in the
            // foreground.
            setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_AND_BACKGROUND)
        }
        Analytics.setLogLevel(LogLevel.WARN)
        Analytics.start(this)
        // This observer is registered only on the ready path, after Analytics.start has run.
        ProcessLifecycleOwner.get().lifecycle.addObserver(RacAppComscoreObserver())
    }
}
