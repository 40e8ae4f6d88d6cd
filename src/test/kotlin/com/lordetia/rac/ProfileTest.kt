/*
 * Robolectric tests of MainActivity's profile tab: its rows and version label, the screens, links
 * and analytics its taps lead to, the sleep timer stopping playback, the alarm screen scheduling
 * and ringing the live stream, the saved-podcast lists and the autoplay switch. The StubServer
 * rule answers the app's HTTP calls in each test. profile() must run before main, the fragment
 * getter or the row helpers are used, since only it assigns main. Results that arrive
 * asynchronously are awaited with waitUntil.
 */
package com.lordetia.rac

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.lordetia.rac.domain.MediaManager.PlayerState
import com.lordetia.rac.presentation.AlarmActivity
import com.lordetia.rac.presentation.AlarmReceiver
import com.lordetia.rac.presentation.MainActivity
import com.lordetia.rac.presentation.PodcastSavedActivity
import com.lordetia.rac.presentation.profile.ProfileFragment
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import com.inqbarna.rac.core.functional.Either

/**
 * The tall screen lets all 13 profile rows be laid out at once, since RecyclerView creates child
 * views only for rows on screen and the helpers read rows by child index.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileTest {
    @get:Rule
    val stub = StubServer()

    private lateinit var main: MainActivity

    private fun profile(): RecyclerView {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_profile).performClick()
        // The ?. is needed because the list may not exist yet; 13 is every row, three headers and
        // ten items.
        waitUntil { main.findViewById<RecyclerView>(R.id.list)?.childCount == 13 }
        return main.findViewById(R.id.list)
    }

    /**
     * Switch rows pass the cast too, as CompoundButton is a TextView subclass.
     */
    private fun RecyclerView.rows() = List(childCount) { (getChildAt(it) as TextView).text.toString() }

    /**
     * An absent label gives index -1, getChildAt returns null and the click throws; with duplicate
     * labels the first row wins.
     */
    private fun RecyclerView.tap(label: String) = getChildAt(rows().indexOf(label)).performClick()

    private val fragment get() = main.supportFragmentManager.fragments.first { it is ProfileFragment } as ProfileFragment

    @Test
    fun listsEveryGroupWithItsHeaderAndTheVersion() {
        assertEquals(
            listOf("Reproductor", "Despertador", "Temporitzador", "Reproducció automàtica en obrir",
                "Podcasts", "Descàrregues", "Desats", "Escoltats",
                "Informació", "Contacte", "Avís legal", "Política de privacitat", "Privacitat"),
            profile().rows()
        )
        assertEquals("5.3.6 (563) - Directo: live, secundario: live", main.findViewById<TextView>(R.id.version).text.toString())
    }

    @Test
    fun eachActionOpensWhatItNames() {
        val list = profile()
        // nextStartedActivity removes and returns the oldest unread intent, so index i is what the
        // i-th label started, e.g. 5 is Descàrregues.
        val opened = listOf("Despertador", "Escoltats", "Contacte", "Avís legal", "Política de privacitat", "Descàrregues", "Desats")
            .map { list.tap(it); shadowOf(main).nextStartedActivity }
        waitUntil { logged("Analytic posted: {name=open_screen, screen=desats}") }
        // Compared as sets, so only Descàrregues and Desats may log open_screen, as descarregats
        // and desats, in any order.
        assertEquals(
            setOf("descarregats", "desats").map { "Analytic posted: {name=open_screen, screen=$it}" }.toSet(),
            ShadowLog.getLogs().map { it.msg }.filter { it.contains("open_screen") }.toSet()
        )
        assertEquals(AlarmActivity::class.java.name, opened[0].component!!.className)
        assertEquals(
            listOf("Played", "Downloads", "Bookmarks"),
            listOf(opened[1], opened[5], opened[6]).map { it.getStringExtra("kind") }
        )
        // subList(2, 5) is indices 2 to 4: Contacte, Avís legal and Política de privacitat.
        assertEquals(
            listOf("contacte", "avis-legal", "politica-privacitat").map { "https://www.station.example/$it.html" },
            opened.subList(2, 5).map { it.data.toString() }
        )
        list.tap("Privacitat")
        // Privacitat starts no activity; its effect shows in the line the Didomi stub logs.
        assertTrue(logged("Didomi preferences shown in MainActivity"))
    }

    @Test
    fun sleeperStopsPlaybackWhenItRunsOut() {
        playable(LIVE)
        val list = profile()
        main.mediaManager.playFromLive()
        waitUntil { main.mediaManager.currentState.value == PlayerState.Playing }
        list.tap("Temporitzador")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitUntil { fragment.racAlarmManager.sleeperOption.value == 1 }
        // Advances the main looper's clock 15 minutes, running every task due, so option 1 must
        // run out within that simulated span and clear itself.
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.MINUTES)
        assertEquals(PlayerState.Idle, main.mediaManager.currentState.value)
        assertNull(fragment.racAlarmManager.sleeperOption.value)

        // Set directly so the dialog's item 0 can be checked as clearing the option.
        fragment.racAlarmManager.setSleeper(2)
        list.tap("Temporitzador")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil { fragment.racAlarmManager.sleeperOption.value == null }
    }

    @Test
    fun alarmRingsTheLiveStreamAtThePickedTime() {
        val alarm = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        val alarms = shadowOf(alarm.getSystemService(AlarmManager::class.java))
        alarm.findViewById<TimePicker>(R.id.time_picker).apply { hour = 7; minute = 30 }
        alarm.findViewById<CompoundButton>(R.id.alarm_switch).isChecked = true
        // The !! throws if switching on scheduled nothing; only hour and minute are compared, in
        // the default time zone.
        val time = Calendar.getInstance().apply { timeInMillis = alarms.nextScheduledAlarm!!.triggerAtTime }
        assertEquals(listOf(7, 30), listOf(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))
        alarm.findViewById<CompoundButton>(R.id.alarm_switch).isChecked = false
        assertNull(alarms.nextScheduledAlarm)

        playable(LIVE)
        val media = Robolectric.buildActivity(MainActivity::class.java).setup().get().mediaManager
        // Playback can be prepared only because of playable(LIVE) just above.
        AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent())
        waitUntil { media.currentState.value == PlayerState.Playing }
    }

    @Test
    fun savedListsShowTheirPodcasts() {
        val empty = Robolectric.buildActivity(
            PodcastSavedActivity::class.java,
            PodcastSavedActivity.getCallingIntent(RuntimeEnvironment.getApplication(), PodcastSavedActivity.Kind.Played)
        ).setup().get()
        // Fetched from the stub server through the app's use case; the cast throws if a lookup
        // returns Left.
        val podcasts = listOf("a1001", "a1002").map { (runBlocking { empty.getPodcastUseCase(it) } as Either.Right).value }
        runBlocking {
            empty.persistence.addBookmark(podcasts[0])
            empty.persistence.addDownload(podcasts[1])
        }
        empty.mediaManager.playFromPodcast(podcasts[1], -1)
        // Pairs each kind with the index of the podcast expected as its only row: bookmarks
        // podcasts[0], downloads and played podcasts[1].
        for ((kind, title) in listOf(PodcastSavedActivity.Kind.Bookmarks to 0, PodcastSavedActivity.Kind.Downloads to 1, PodcastSavedActivity.Kind.Played to 1)) {
            val screen = Robolectric.buildActivity(
                PodcastSavedActivity::class.java,
                PodcastSavedActivity.getCallingIntent(RuntimeEnvironment.getApplication(), kind)
            ).setup().get()
            val list = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
            waitUntil { list.childCount == 1 }
            assertEquals(podcasts[title].audio.title, list.getChildAt(0).findViewById<TextView>(R.id.podcast_title).text.toString())
        }
    }

    @Test
    fun autoplayPlaysLiveAtTheNextStartOnlyWhenOn() {
        playable(LIVE)
        val toggle = profile().getChildAt(3) as CompoundButton
        // Nothing signals that start-up is done, so a fixed idle precedes the checks that autoplay
        // is off and nothing plays.
        settle()
        assertFalse(toggle.isChecked)
        assertNull(main.mediaManager.currentPlaybackKind.value)
        toggle.performClick()
        waitUntil { runBlocking { main.racPersistence.getAutoPlayEnabled() } }
        assertTrue(toggle.isChecked)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Reads the first activity's mediaManager, so the second start's autoplay is expected to
        // show there.
        waitUntil { main.mediaManager.currentState.value == PlayerState.Playing }
    }
}
