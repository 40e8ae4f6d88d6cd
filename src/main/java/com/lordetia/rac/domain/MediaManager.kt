/*
 * Keeps a single MediaPlayer and publishes what is loaded and whether it has started. Live and
 * alternative-live playback first fetch the stream URLs on a main-thread scope, falling back to
 * the saved ones, then pick the tv-sync URL or the plain one; podcasts play straight from their
 * audio URL. Every play releases the previous player before a new one prepares asynchronously, so
 * at most one stream sounds at a time. The programme last pushed through the update methods is
 * attached to the live kinds.
 */
package com.lordetia.rac.domain

import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import com.inqbarna.rac.core.functional.Either
import com.lordetia.rac.data.ConfigProvider
import com.lordetia.rac.domain.models.Program
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Plays the live streams and podcasts through the platform's MediaPlayer.
 */
@Singleton
class MediaManager @Inject constructor(
    private val racNetService: RacNetService,
    private val persistence: RacPersistence,
    private val config: ConfigProvider,
) : DefaultLifecycleObserver {
    /**
     * What is loaded, with the programme known when playback started; a null programme means none
     * had been pushed yet.
     */
    sealed class Kind {
        data class Podcast(val podcast: com.lordetia.rac.domain.models.Podcast) : Kind()
        data class Live(val program: Program?) : Kind()
        data class AltLive(val program: Program?) : Kind()
    }

    /**
     * Idle until the prepared callback fires, and again after stop; there is no paused state.
     */
    sealed class PlayerState {
        object Idle : PlayerState()
        object Playing : PlayerState()
    }

    /**
     * Main-thread scope, so the launched fetches end by calling play on the main thread.
     */
    private val scope = MainScope()
    private var player: MediaPlayer? = null
    private var liveProgram: Program? = null
    private var altProgram: Program? = null

    /**
     * Set as soon as play begins, before preparing, and left as is by stop, so it keeps the last
     * kind after playback ends.
     */
    private val playbackKind = MutableStateFlow<Kind?>(null)
    val currentPlaybackKind: StateFlow<Kind?> = playbackKind

    private val state = MutableStateFlow<PlayerState>(PlayerState.Idle)
    val currentState: StateFlow<PlayerState> = state

    private val liveTvSync = MutableStateFlow(false)
    val isLiveTvSyncActivated: StateFlow<Boolean> = liveTvSync

    private val altLiveTvSync = MutableStateFlow(false)
    val isAltLiveTvSyncActivated: StateFlow<Boolean> = altLiveTvSync

    fun setLiveTvSyncActivated(activated: Boolean) {
        liveTvSync.value = activated
    }

    fun setAltLiveTvSyncActivated(activated: Boolean) {
        altLiveTvSync.value = activated
    }

    /**
     * With tv sync on, the stream's low-delay URL plays.
     */
    fun playFromLive() {
        scope.launch {
            // The tv sync flag is read after this fetch returns, so a flag changed meanwhile still
            // decides the URL.
            val properties = liveProperties()
            play(if (liveTvSync.value) properties.delayLiveUrl else properties.liveUrl, Kind.Live(liveProgram))
        }
    }

    fun playFromAltLive() {
        scope.launch {
            val properties = liveProperties()
            play(
                if (altLiveTvSync.value) properties.delayAlternativeLiveUrl else properties.alternativeLiveUrl,
                Kind.AltLive(altProgram)
            )
        }
    }

    /**
     * A negative remainingMillis plays from the start. The podcast is recorded as played.
     */
    fun playFromPodcast(podcast: com.lordetia.rac.domain.models.Podcast, remainingMillis: Long) {
        // Recording runs in its own coroutine while playback starts at once; the two are not
        // ordered.
        scope.launch { persistence.addPlayed(podcast) }
        // The value is the seek position; only a positive one seeks, so zero also plays from the
        // start, and 90000 starts at 1:30.
        play(podcast.audio.url, Kind.Podcast(podcast), remainingMillis)
    }

    fun updateLiveProgram(program: Program) {
        liveProgram = program
        // The kind is replaced only while that stream is current, so observers see the new
        // programme; otherwise the programme is just kept for the next playFromLive.
        if (playbackKind.value is Kind.Live) playbackKind.value = Kind.Live(program)
    }

    fun updateAltProgram(program: Program) {
        altProgram = program
        if (playbackKind.value is Kind.AltLive) playbackKind.value = Kind.AltLive(program)
    }

    fun stop() {
        // Releasing frees the native player; clearing the reference lets the next play build a
        // fresh one.
        player?.release()
        player = null
        state.value = PlayerState.Idle
    }

    /**
     * The server's stream URLs, saved on success; on failure the saved ones.
     */
    private suspend fun liveProperties(): Properties =
        when (val result = racNetService.getProperties(config.live, config.altLive, Live.LiveLowDelay, Live.LiveLowDelay)) {
            is Either.Right -> result.value.also { persistence.saveProperties(it) }
            is Either.Left -> persistence.getProperties().first()
        }

    private fun play(url: String, kind: Kind, fromMillis: Long = -1) {
        // Releases any previous player first, which also puts the state back to Idle until this
        // one is prepared.
        stop()
        playbackKind.value = kind
        try {
            // If setDataSource throws, player stays null and the state Idle while the kind already
            // names this playback; the error is only logged.
            player = MediaPlayer().apply {
                setDataSource(url)
                setOnPreparedListener {
                    // seekTo takes an Int of milliseconds, so the Long is narrowed.
                    if (fromMillis > 0) it.seekTo(fromMillis.toInt())
                    it.start()
                    state.value = PlayerState.Playing
                }
                prepareAsync()
            }
        } catch (e: Exception) {
            Timber.e(e, "Can't play $url")
        }
    }
}
