/*
 * Host activity. On first creation it shows the live screen and either handles the launch link or,
 * when there is none, starts the live stream if autoplay is on; later links arrive through
 * onNewIntent. The bottom navigation swaps the profile and live fragments in one container. It
 * also drives the in-app update processor: registered in onCreate, checked on every start,
 * unregistered on destroy, with a snackbar offering a restart once an update has downloaded, and
 * the activity finishing if an immediate update was cancelled.
 */
package com.lordetia.rac.presentation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.ImageLoader
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.inqbarna.rac.core.functional.Either
import com.lordetia.rac.R
import com.lordetia.rac.domain.GetPodcastUseCase
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.PlaybackKind
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.presentation.profile.ProfileFragment
import com.lordetia.rac.utils.InAppUpdatesProcessor
import com.lordetia.rac.utils.extractPlaybackKindFromUrl
import com.lordetia.rac.utils.isExternalUrl
import com.lordetia.rac.utils.openCustomTabs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * The app's screen: the live screen and the profile, with the player's toolbar.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(R.layout.activity_main) {
    @Inject
    lateinit var mediaManager: MediaManager

    @Inject
    lateinit var racPersistence: RacPersistence

    @Inject
    lateinit var getPodcastUseCase: GetPodcastUseCase

    @Inject
    lateinit var inAppUpdatesProcessor: InAppUpdatesProcessor

    @Inject
    lateinit var okHttpClient: OkHttpClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Images go through the app's own client, like every other request.
        Coil.setImageLoader(ImageLoader.Builder(applicationContext).okHttpClient(okHttpClient).build())

        // The profile item shows ProfileFragment and any other item the live screen; each tap
        // builds a new fragment.
        findViewById<BottomNavigationView>(R.id.navigation).setOnItemSelectedListener { item ->
            show(if (item.itemId == R.id.navigation_profile) ProfileFragment.newInstance() else LiveFragment.newInstance())
            // Returning true marks the tapped item as selected.
            true
        }
        // Only on first creation; after recreation the fragment manager restores the fragment and
        // playback is not started again.
        if (savedInstanceState == null) {
            show(LiveFragment.newInstance())
            // Any link counts, even one that plays nothing, so a launch from a web link never
            // autoplays.
            if (!openLink(intent)) {
                lifecycleScope.launch {
                    if (racPersistence.getAutoPlayEnabled()) mediaManager.playFromLive()
                }
            }
        }

        inAppUpdatesProcessor.register(this)
        // Collected in lifecycleScope for as long as the activity lives.
        inAppUpdatesProcessor.installStatus.onEach { status ->
            if (status == InAppUpdatesProcessor.Status.Downloaded) {
                // Indefinite, since the downloaded update waits until the user taps restart and
                // completeUpdate runs.
                Snackbar.make(findViewById(R.id.container), R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.update_restart) { inAppUpdatesProcessor.completeUpdate() }
                    .show()
            }
        }.launchIn(lifecycleScope)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the app checks again.
        inAppUpdatesProcessor.checkAppUpdateAvailability(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the link is handled; autoplay is not tried here.
        openLink(intent)
    }

    @Deprecated("The in-app update flow answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the user cancels an immediate update, the activity closes.
        if (inAppUpdatesProcessor.updateImmediateCancelled(requestCode, resultCode)) finish()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, the counterpart of register in onCreate.
        inAppUpdatesProcessor.unregister()
        super.onDestroy()
    }

    private fun show(fragment: Fragment) {
        // replace drops whatever fragment the container held.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * Plays what an app link names, or opens another web link in a custom tab. False when the
     * intent has no link.
     */
    private fun openLink(intent: Intent?): Boolean {
        // No data string means no link, so the caller may autoplay.
        val url = intent?.dataString ?: return false
        // A podcast link fetches the podcast and plays it from the start, and nothing plays if the
        // fetch fails; a link that names no playback opens in a custom tab only when external and
        // is otherwise ignored.
        when (val kind = extractPlaybackKindFromUrl(url)) {
            is PlaybackKind.Live -> mediaManager.playFromLive()
            is PlaybackKind.AlternativeLive -> mediaManager.playFromAltLive()
            is PlaybackKind.Podcast -> lifecycleScope.launch {
                (getPodcastUseCase(kind.id) as? Either.Right)?.let { mediaManager.playFromPodcast(it.value, -1) }
            }
            null -> if (isExternalUrl(url)) openCustomTabs(url)
        }
        // True for every link, whether or not anything happened.
        return true
    }
}
