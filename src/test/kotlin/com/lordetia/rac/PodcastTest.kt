/*
 * Tests podcast rows in saved lists and the expanded player toolbar. `saved` opens a saved list of
 * a given kind, and `podcast` fetches a podcast through the activity's use case. `row` waits for
 * the list's single row, and `menu` finds the row's popup among all window roots and taps an
 * entry. The toolbar test plays live, a podcast and the alternative live in turn. It checks which
 * buttons show, the shared link, bookmark and download icons, the info and sleep dialogs, and TV
 * sync.
 */
package com.lordetia.rac

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.inqbarna.rac.core.functional.Either
import com.lordetia.rac.domain.MediaManager.Kind
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.presentation.DownloadPodcastDelegate.DownloadState
import com.lordetia.rac.presentation.ExpandedPlayerToolbar
import com.lordetia.rac.presentation.MainActivity
import com.lordetia.rac.presentation.PodcastSavedActivity
import com.lordetia.rac.presentation.TvSyncDialogFragment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PodcastTest {
    @get:Rule
    val stub = StubServer()

    private fun saved(kind: PodcastSavedActivity.Kind) = Robolectric.buildActivity(
        PodcastSavedActivity::class.java, PodcastSavedActivity.getCallingIntent(RuntimeEnvironment.getApplication(), kind)
    ).setup().get()

    /**
     * The cast fails the test if the use case returns a failure.
     */
    private fun PodcastSavedActivity.podcast(id: String) = (runBlocking { getPodcastUseCase(id) } as Either.Right).value

    private fun PodcastSavedActivity.row(): View {
        val list = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // Rows arrive from a flow, so the list is awaited until it holds exactly one.
        waitUntil { list.childCount == 1 }
        return list.getChildAt(0)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search returning the view itself or its first descendant that is a `ListView`.
     */
    private fun View.listView(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).listView() } }

    /** Opens the row's menu and taps the entry with this title; returns the menu's titles. */
    private fun View.menu(tap: String? = null): List<String> {
        findViewById<View>(R.id.more).performClick()
        var menu: ListView? = null
        waitUntil {
            // The popup menu lives in its own window, so every root view is searched until a list
            // with all three entries appears.
            menu = WindowManagerGlobal.getInstance().viewRootNames.map { WindowManagerGlobal.getInstance().getRootView(it) }
                .firstNotNullOfOrNull { it.listView() }
            menu?.childCount == 3
        }
        val titles = List(3) { menu!!.getChildAt(it).findViewById<TextView>(androidx.appcompat.R.id.title).text.toString() }
        // The tap goes to the entry's position in the title list.
        if (tap != null) titles.indexOf(tap).let { menu!!.performItemClick(menu!!.getChildAt(it), it, 0) }
        return titles
    }

    @Test
    fun rowShowsThePodcastAndPlaysIt() {
        val screen = saved(PodcastSavedActivity.Kind.Bookmarks)
        // Added after the screen opened; the row appears through the bookmarks flow.
        runBlocking { screen.persistence.addBookmark(screen.podcast("a1001")) }
        val row = screen.row()
        assertEquals("Entrevista a una llibretera de Girona", row.text(R.id.podcast_title))
        assertEquals("Parlem de llibres i de Sant Jordi", row.text(R.id.podcast_subtitle))
        // 1470 seconds give 1470 / 60 = 24 minutes, joined to the formatted date.
        assertEquals("24 min | 22/04/2024", row.text(R.id.time_info))
        assertTrue(row.findViewById<View>(R.id.bookmark_mark).isShown)
        row.findViewById<View>(R.id.podcast_play).performClick()
        // The playback kind is set synchronously on tap; recording the podcast as played happens
        // later, hence the wait.
        assertEquals("a1001", (screen.mediaManager.currentPlaybackKind.value as Kind.Podcast).podcast.podcastId)
        waitUntil { runBlocking { screen.persistence.getPlayed().first() }.isNotEmpty() }
    }

    @Test
    fun rowMenuBookmarksDownloadsAndShares() {
        val screen = saved(PodcastSavedActivity.Kind.Played)
        val podcast = screen.podcast("a1002")
        runBlocking { screen.persistence.addPlayed(podcast) }
        val row = screen.row()
        // Entry titles follow the podcast's state: before saving and downloading the menu offers
        // to save and download, and afterwards to remove and delete.
        assertEquals(listOf("Desa per escoltar més tard", "Descarrega", "Comparteix"), row.menu("Desa per escoltar més tard"))
        waitUntil { row.findViewById<View>(R.id.bookmark_mark).isShown }
        row.menu("Descarrega")
        waitUntil { row.findViewById<View>(R.id.download_mark).isShown }
        // Downloads are stored as podcasts/<id>.mp3 under the app's files directory.
        assertTrue(File(screen.filesDir, "podcasts/a1002.mp3").exists())
        assertEquals(listOf("Elimina dels desats", "Esborra la descàrrega", "Comparteix"), row.menu("Esborra la descàrrega"))
        waitUntil { !File(screen.filesDir, "podcasts/a1002.mp3").exists() && !row.findViewById<View>(R.id.download_mark).isShown }
        row.menu("Comparteix")
        // Sharing starts a chooser, and the actual share intent is inside its EXTRA_INTENT.
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.radio-station.example/a-la-carta/detail/a1002", shared.getStringExtra(Intent.EXTRA_TEXT))

        // The next request, the download, gets a 500, so the state becomes Failed for this id and
        // the podcast is not recorded as downloaded.
        stub.server.dispatcher = okhttp3.mockwebserver.QueueDispatcher()
        stub.server.enqueue(okhttp3.mockwebserver.MockResponse().setResponseCode(500))
        runBlocking { screen.downloadPodcastDelegate.startDownload(screen, podcast) }
        assertEquals(DownloadState.Failed("a1002"), runBlocking { screen.downloadPodcastDelegate.downloadState.first() })
        assertFalse(runBlocking { screen.podcastStatusHelper.isPodcastDownloaded(podcast) })
    }

    /**
     * Resource id the image's drawable was created from.
     */
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun MainActivity.sharedText(): String? {
        findViewById<View>(R.id.share).performClick()
        // The share button starts a chooser; the shared text is read from the wrapped intent.
        return shadowOf(this).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    @Test
    fun toolbarFollowsWhatPlays() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val toolbar = main.findViewById<ExpandedPlayerToolbar>(R.id.player_toolbar)
        fun shown(id: Int) = toolbar.findViewById<View>(id).isShown
        waitUntil { main.findViewById<TextView>(R.id.main_title).text.isNotEmpty() }
        main.mediaManager.playFromLive()
        // Live playback hides bookmark and download but keeps TV sync, and shares the live page.
        waitUntil { !shown(R.id.bookmark) && !shown(R.id.download) }
        assertTrue(shown(R.id.tv_sync))
        assertEquals("https://www.rac1.cat/directe", main.sharedText())
        toolbar.findViewById<View>(R.id.tv_sync).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is TvSyncDialogFragment } }

        val podcast = (runBlocking { main.getPodcastUseCase("a1001") } as Either.Right).value
        main.mediaManager.playFromPodcast(podcast, -1)
        waitUntil { shown(R.id.bookmark) && shown(R.id.download) && shown(R.id.info) }
        assertEquals("https://www.rac1.cat/a-la-carta/detail/a1001", main.sharedText())
        assertEquals(R.drawable.ic_bookmark_off, toolbar.icon(R.id.bookmark))
        toolbar.findViewById<View>(R.id.bookmark).performClick()
        // Tapping bookmark and download swaps each icon once persistence has updated.
        waitUntil { toolbar.icon(R.id.bookmark) == R.drawable.ic_bookmark_filled }
        toolbar.findViewById<View>(R.id.download).performClick()
        waitUntil { toolbar.icon(R.id.download) == R.drawable.ic_download_done }
        // Deleting a download with a different audio id must leave this podcast's download icon
        // unchanged.
        runBlocking { toolbar.downloadPodcastDelegate.deleteDownload(podcast.copy(audio = podcast.audio.copy(id = "other"))) }
        settle()
        assertEquals(R.drawable.ic_download_done, toolbar.icon(R.id.download))

        toolbar.findViewById<View>(R.id.info).performClick()
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(podcast.audio.title, shadowOf(info).title)
        assertEquals(podcast.audio.subtitle, shadowOf(info).message.toString())
        toolbar.findViewById<View>(R.id.sleep).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != info }
        // Picks the third sleep option, which the alarm manager must then hold as option 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        waitUntil { toolbar.racAlarmManager.sleeperOption.value == 2 }

        main.mediaManager.playFromAltLive()
        waitUntil { main.mediaManager.currentPlaybackKind.value is Kind.AltLive }
        // During alternative live, deleting the download must leave both the download button and
        // its progress hidden.
        runBlocking { toolbar.downloadPodcastDelegate.deleteDownload(podcast) }
        settle()
        assertFalse(shown(R.id.download) || shown(R.id.progress_download))
        toolbar.findViewById<View>(R.id.tv_sync).performClick()
        // The first TV sync dialog is still among the fragments, so the new one is the second and
        // last.
        waitUntil { main.supportFragmentManager.fragments.count { it is TvSyncDialogFragment } == 2 }
        val sync = (main.supportFragmentManager.fragments.last() as TvSyncDialogFragment).dialog as AlertDialog
        // Plays are recorded from here, so the confirmed switch must produce one.
        val played = recordPlays()
        sync.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { played.isNotEmpty() && main.mediaManager.isAltLiveTvSyncActivated.value }
        // Once the activity is destroyed the toolbar no longer follows playback: it keeps bookmark
        // hidden from the alternative live state even though a podcast plays.
        controller.destroy()
        main.mediaManager.playFromPodcast(podcast, -1)
        settle()
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.bookmark).visibility)
    }
}
