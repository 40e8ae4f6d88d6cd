/*
 * Tests the live screen against the stub API. Two now-playing programmes fill the main and
 * alternative panels and fetch both images. A single programme hides the alternative panel, and an
 * empty or failed answer leaves the screen blank. The tests also cover both play buttons, the
 * built-in stream used when properties are missing, switching TV sync on and back off, the
 * schedule screen, and the notification permission request on the second visit. `nowPlaying` swaps
 * the server's dispatcher so only now-playing is overridden. `playable` is called with the stream
 * URL each step then expects to play.
 */
package com.lordetia.rac

import android.Manifest
import android.widget.TextView
import com.lordetia.rac.domain.MediaManager.Kind
import com.lordetia.rac.domain.MediaManager.PlayerState
import com.lordetia.rac.presentation.GraellaActivity
import com.lordetia.rac.presentation.MainActivity
import com.lordetia.rac.presentation.TvSyncDialogFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordetia.rac.stubs.api.StubApiDispatcher
import android.app.Dialog
import android.content.DialogInterface
import android.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    @get:Rule
    val stub = StubServer()

    private fun mainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Answers now-playing with the given JSON, the rest as the stub server. */
    private fun nowPlaying(response: MockResponse) {
        // The dispatcher stays replaced for the rest of the test; every other path gets a fresh
        // `StubApiDispatcher`.
        stub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/now-playing") response else StubApiDispatcher().dispatch(request)
        }
    }

    @Test
    fun showsBothStationsNowPlaying() {
        val activity = mainActivity()
        // Waiting on the alternative title means both programmes have been bound.
        waitUntil { activity.text(R.id.alt_title) == "Música de Matinada" }
        assertEquals("El Matí", activity.text(R.id.main_title))
        assertEquals("L'actualitat del dia amb calma", activity.text(R.id.main_subtitle))
        assertEquals("06:00 - 10:00", activity.text(R.id.main_schedule))
        // In the stub data only the main programme offers TV sync, so only its button is visible.
        assertTrue(activity.shown(R.id.tv_sync_button) && activity.shown(R.id.alt_program))
        assertFalse(activity.shown(R.id.alt_tv_sync_button))
        // Images load after the texts, so the test waits for at least three requests.
        // `takeRequest` then drains exactly the recorded ones, and `containsAll` ignores order and
        // extra calls.
        waitUntil { stub.server.requestCount >= 3 }
        val paths = List(stub.server.requestCount) { stub.server.takeRequest().path }
        assertTrue(paths.containsAll(listOf("/now-playing", "/images/el-mati.jpg", "/images/matinada.jpg")))
    }

    @Test
    fun oneProgrammeKeepsOneStationAndNoneOrAnErrorChangesNothing() {
        // One programme without TV sync: only the main panel is filled.
        nowPlaying(MockResponse().setBody("""{"result": [{"program": {"title": "Sol"}, "tvSync": false}]}"""))
        val single = mainActivity()
        waitUntil { single.text(R.id.main_title) == "Sol" }
        assertFalse(single.shown(R.id.alt_program) || single.shown(R.id.tv_sync_button))
        // The count is taken before the activity starts, so the wait sees this activity's request.
        // `settle` then lets its answer be handled before the title is checked.
        for (answer in listOf(MockResponse().setBody("""{"result": []}"""), MockResponse().setResponseCode(500))) {
            nowPlaying(answer)
            val count = stub.server.requestCount
            val activity = mainActivity()
            waitUntil { stub.server.requestCount > count }
            settle()
            assertEquals("", activity.text(R.id.main_title))
        }
    }

    @Test
    fun playButtonsPlayTheirStreamsWithTheProgrammeShown() {
        playable(LIVE)
        val activity = mainActivity()
        val media = activity.mediaManager
        waitUntil { activity.text(R.id.alt_title).isNotEmpty() }
        activity.findViewById<View>(R.id.main_stream_play).performClick()
        waitUntil { media.currentState.value == PlayerState.Playing }
        assertEquals("El Matí", (media.currentPlaybackKind.value as Kind.Live).program!!.title)
        // Clears the shadow player's static state from the first stream before the second is made
        // playable.
        ShadowMediaPlayer.resetStaticState()
        playable("https://streams.station.example/alt/live.mp3")
        activity.findViewById<View>(R.id.alt_play).performClick()
        // The state alone could still be Playing from the main stream, so the kind is awaited too.
        waitUntil { media.currentState.value == PlayerState.Playing && media.currentPlaybackKind.value is Kind.AltLive }
        assertEquals("Música de Matinada", (media.currentPlaybackKind.value as Kind.AltLive).program!!.title)
    }

    @Test
    fun withoutTheServersPropertiesTheBuiltInStreamPlays() {
        // Every request answers 404, so the stream properties are missing and the main button must
        // fall back to the built-in stream URL.
        stub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        playable("https://streaming.radio-station.example/")
        val activity = mainActivity()
        activity.findViewById<View>(R.id.main_stream_play).performClick()
        waitUntil { activity.mediaManager.currentState.value == PlayerState.Playing }
    }

    @Test
    fun tvSyncSwitchesToTheLowDelayStreamAndBackWhenTheProgrammeHasNone() {
        // Confirming TV sync switches the main stream to the low-delay URL.
        playable("https://streams.station.example/main/lowdelay.mp3")
        val activity = mainActivity()
        val media = activity.mediaManager
        waitUntil { activity.shown(R.id.tv_sync_button) }
        activity.findViewById<View>(R.id.tv_sync_button).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("liveTvSync") != null }
        // The dialog is found by the tag it is shown under, and its positive button confirms the
        // switch.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("liveTvSync") as TvSyncDialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { media.currentState.value == PlayerState.Playing }
        assertTrue(media.isLiveTvSyncActivated.value)
        val icon = activity.findViewById<TextView>(R.id.tv_sync_button).compoundDrawablesRelative[0]
        // The checked icon is identified by the resource id the drawable was created from.
        assertEquals(R.drawable.tvsync_check, shadowOf(icon).createdFromResId)

        // The next now-playing answer lacks TV sync while the alternative sync is on. Going to
        // profile and back reloads the live screen, which must turn main sync off, keep the
        // alternative one, and play the normal live stream again.
        nowPlaying(MockResponse().setBody("""{"result": [{"program": {"title": "Sol"}, "tvSync": false}]}"""))
        media.setAltLiveTvSyncActivated(true)
        val played = recordPlays()
        activity.findViewById<View>(R.id.navigation_profile).performClick()
        activity.findViewById<View>(R.id.navigation_live).performClick()
        waitUntil { activity.text(R.id.main_title) == "Sol" }
        assertFalse(media.isLiveTvSyncActivated.value)
        assertTrue(media.isAltLiveTvSyncActivated.value)
        waitUntil { played.isNotEmpty() && media.currentState.value == PlayerState.Playing }
        // The last recorded play must be the normal live URL, not the low-delay one.
        assertEquals(DataSource.toDataSource(LIVE), played.last())
    }

    @Test
    fun scheduleButtonOpensTheSchedule() {
        val activity = mainActivity()
        activity.findViewById<View>(R.id.graella).performClick()
        // Opening the schedule logs an analytics event and starts `GraellaActivity`, which is then
        // built from that same intent.
        assertTrue(logged("Analytic posted: {name=open_screen, screen=graella}"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GraellaActivity::class.java.name, intent.component!!.className)
        val schedule = Robolectric.buildActivity(GraellaActivity::class.java, intent).setup().get()
        val list = schedule.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // The stub schedule has three programmes; the first row shows title and time slot.
        waitUntil { list.childCount == 3 }
        val first = list.getChildAt(0)
        assertEquals("El Matí", first.findViewById<TextView>(android.R.id.text1).text.toString())
        assertEquals("06:00 - 10:00", first.findViewById<TextView>(android.R.id.text2).text.toString())
    }

    @Test
    fun notificationPermissionIsAskedFromTheSecondVisit() {
        val activity = mainActivity()
        settle()
        // The first visit asks for nothing; going to profile and back to live is the second visit.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        activity.findViewById<View>(R.id.navigation_profile).performClick()
        activity.findViewById<View>(R.id.navigation_live).performClick()
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }
}
