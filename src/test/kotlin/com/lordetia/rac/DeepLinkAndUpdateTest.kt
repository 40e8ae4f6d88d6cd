/*
 * Checks link handling and in-app updates. `kindAfter` opens `MainActivity` with a VIEW intent for
 * a link, lets work settle and reads what the media manager is playing.
 * `manifestAcceptsTheAppLinks` asks the package manager which browsable links resolve to the
 * activity. The update test drives `InAppUpdatesProcessorImpl` with Play's `FakeAppUpdateManager`
 * and a remote config whose every string is a fixed minimum version. A minimum above the app's
 * 5.3.6 leads to the immediate flow, and one that is not above it leads to the flexible
 * confirmation.
 */
package com.lordetia.rac

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.MediaManager.Kind
import com.lordetia.rac.domain.RemoteConfig
import com.lordetia.rac.presentation.MainActivity
import com.lordetia.rac.utils.InAppUpdatesProcessor.Status
import com.lordetia.rac.utils.InAppUpdatesProcessorImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkAndUpdateTest {
    @get:Rule
    val stub = StubServer()

    private fun open(link: String) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /**
     * A null result means the link started no playback.
     */
    private fun kindAfter(link: String): Kind? {
        val activity = open(link)
        settle()
        return activity.mediaManager.currentPlaybackKind.value
    }

    @Test
    fun appLinksPlayWhatTheyName() {
        // Both the custom scheme and http(s) resolve: "directe" plays the main live stream and
        // "rac-mes-1/directe" the alternative one.
        assertTrue(kindAfter("rac1://www.station.example/directe") is Kind.Live)
        assertTrue(kindAfter("https://www.station.example/rac-mes-1/directe") is Kind.AltLive)
        for (link in listOf("rac1://www.station.example/a-la-carta/detail/a1001", "http://www.station.example/rac-mes-1/detail/a1002")) {
            val kind = kindAfter(link) as Kind.Podcast
            // The podcast id is the link's last path segment.
            assertEquals(link.substringAfterLast('/'), kind.podcast.podcastId)
        }
    }

    @Test
    fun otherLinksPlayNothingAndWebLinksOpenInACustomTab() {
        // A detail link without an id and a programme listing both play nothing.
        for (link in listOf("https://www.station.example/a-la-carta/detail/", "rac1://www.station.example/programes")) {
            assertNull(kindAfter(link))
        }
        val activity = open("https://news.example/story")
        // Drains started activities until one has action VIEW, so other intents launched first are
        // skipped. `first` throws if none is found.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://news.example/story", started.dataString)
    }

    @Test
    fun manifestAcceptsTheAppLinks() {
        val packages = RuntimeEnvironment.getApplication().packageManager
        // True when `MainActivity` is among the activities resolving the link as a browsable VIEW
        // intent.
        fun accepted(link: String) = packages.queryIntentActivities(
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0
        ).any { it.activityInfo.name == MainActivity::class.java.name }
        for (path in listOf("directe", "rac-mes-1/directe", "a-la-carta/detail/1", "rac-mes-1/detail/2"))
            for (scheme in listOf("rac1", "http", "https")) assertTrue(accepted("$scheme://www.station.example/$path"))
        // Both an unknown path on the station host and the right path on another host must be
        // rejected.
        assertFalse(accepted("https://www.station.example/programes") || accepted("https://other.example/directe"))
    }

    /**
     * `getString` ignores the key, so any key the processor reads yields `version`.
     */
    private class MinimumVersion(private val version: String) : RemoteConfig {
        override val live = Live.Live
        override val altLive = Live.Live
        override val isCastEnabled = false
        override fun getString(key: String) = version
    }

    @Test
    fun updatesFollowWhatPlayOffers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun processor(play: FakeAppUpdateManager, version: String) =
            InAppUpdatesProcessorImpl(play, activity.racPersistence, MinimumVersion(version))
        // Each offer uses a new fake configured by `setUp`, registers, checks and optionally
        // unregisters before work settles. It returns the fake so the caller can inspect which UI
        // Play would show.
        fun offer(version: String, unregister: Boolean = false, setUp: FakeAppUpdateManager.() -> Unit) =
            FakeAppUpdateManager(activity).apply(setUp).also { play ->
                processor(play, version).run {
                    register(activity)
                    checkAppUpdateAvailability(activity)
                    if (unregister) unregister()
                }
                settle()
            }
        assertFalse(offer("5.10.0") { setUpdateNotAvailable() }.run { isConfirmationDialogVisible || isImmediateFlowVisible })
        // 5.10.0 is higher than 5.3.6, so with an update available (version code 600) the
        // immediate flow starts.
        assertTrue(offer("5.10.0") { setUpdateAvailable(600) }.isImmediateFlowVisible)
        // When Play offers only a flexible update, no immediate flow starts even though the
        // minimum is higher.
        assertFalse(offer("5.10.0") { setUpdateAvailable(600, AppUpdateType.FLEXIBLE) }.isImmediateFlowVisible)
        // Unregistering before the check completes keeps the flexible confirmation from appearing.
        assertFalse(offer("5.3.6", unregister = true) { setUpdateAvailable(600) }.isConfirmationDialogVisible)
        // 5.3.6 is not higher than the app's version, so the flexible confirmation dialog is
        // shown.
        val play = offer("5.3.6") { setUpdateAvailable(600) }
        assertTrue(play.isConfirmationDialogVisible)

        // A second processor registered on the same fake follows the fake's install events.
        val flexible = processor(play, "5.3.6").apply { register(activity) }
        play.userAcceptsUpdate()
        play.downloadStarts()
        assertEquals(Status.Downloading, flexible.installStatus.value)
        play.downloadCompletes()
        assertEquals(Status.Downloaded, flexible.installStatus.value)
        // Completing a downloaded flexible update brings up the install splash.
        flexible.completeUpdate()
        assertTrue(play.isInstallSplashScreenVisible)

        val immediate = processor(play, "5.10.0")
        // Only request code 2 with RESULT_CANCELED counts, and only for a processor whose minimum
        // is above the app's version. The flexible one at 5.3.6 answers false.
        assertTrue(immediate.updateImmediateCancelled(2, Activity.RESULT_CANCELED))
        assertFalse(immediate.updateImmediateCancelled(3, Activity.RESULT_CANCELED) || immediate.updateImmediateCancelled(2, Activity.RESULT_OK))
        assertFalse(flexible.updateImmediateCancelled(2, Activity.RESULT_CANCELED))
        // `onActivityResult` is protected, so it is called reflectively. With the immediate
        // processor installed, a cancelled result finishes the activity.
        activity.inAppUpdatesProcessor = immediate
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, 2, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }
}
