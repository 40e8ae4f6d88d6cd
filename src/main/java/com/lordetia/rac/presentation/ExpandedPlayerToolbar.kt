/*
 * Backs the toolbar of the expanded player, switching its buttons between podcast and live
 * playback as the media manager reports the current playback kind. The init block starts flow
 * collectors in a main-thread scope and wires click listeners. The collectors write the podcast,
 * title, description and share URL fields, and the click handlers and the download-state filter
 * read them. The init block uses the injected fields, so it depends on the generated base class
 * having injected them first. Detaching cancels the scope and removes the media-route callback,
 * and after that no collector updates the view.
 */
package com.lordetia.rac.presentation

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import coil.load
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.framework.CastButtonFactory
import com.lordetia.rac.R
import com.lordetia.rac.databinding.ItemExpandedPlayerToolbarBinding
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.PostAnalyticUseCase
import com.lordetia.rac.domain.RacAlarmManager
import com.lordetia.rac.domain.RemoteConfig
import com.lordetia.rac.domain.TogglePodcastUseCase
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.domain.models.Program
import com.lordetia.rac.utils.PodcastStatusHelper
import com.lordetia.rac.utils.isRac105FlavorApp
import com.inqbarna.rac.core.utils.getDrawableCompat
import com.inqbarna.rac.core.utils.setTint
import com.inqbarna.rac.core.utils.sharePlanText
import com.inqbarna.rac.core.utils.activity
import com.inqbarna.rac.core.utils.visible
import com.inqbarna.rac.core.utils.visibleNoGone
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@AndroidEntryPoint(ConstraintLayout::class)
class ExpandedPlayerToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Hilt_ExpandedPlayerToolbar(context, attrs, defStyleAttr) {
    /**
     * Inflated with attach set to true, so the layout's children are added directly to this
     * ConstraintLayout.
     */
    private val binding = ItemExpandedPlayerToolbarBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    /**
     * The SupervisorJob keeps one failing collector or click coroutine from cancelling the others.
     * The Main dispatcher lets every block touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var shareUrl: String = ""
    private var player: CastPlayer? = null
    /**
     * Kept so onDetachedFromWindow can unregister the same callback instance it added to the
     * MediaRouter.
     */
    private var routeCallback: MediaRouter.Callback? = null

    /**
     * Set only while a podcast plays. The bookmark and download listeners and the download-state
     * filter all read it.
     */
    private var podcast: Podcast? = null
    private var description: Spanned? = null
    private var title: String = ""

    @Inject
    lateinit var mediaManager: MediaManager

    @Inject
    lateinit var podcastStatusHelper: PodcastStatusHelper

    @Inject
    lateinit var togglePodcastUseCase: TogglePodcastUseCase

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var postAnalyticUseCase: PostAnalyticUseCase

    @Inject
    lateinit var sleeperDelegate: SleeperDelegate

    @Inject
    lateinit var downloadPodcastDelegate: DownloadPodcastDelegate

    @Inject
    lateinit var racAlarmManager: RacAlarmManager

    init {
        // filterNotNull skips the initial null, so the UI is first configured when a real playback
        // kind arrives.
        mediaManager.currentPlaybackKind.filterNotNull().onEach { playbackKind ->
            onPlaybackKindArrives(playbackKind)
        }.launchIn(scope)

        // Both sync flows write the same tvSync icon, so whichever flow emits last decides whether
        // the check or the default drawable is shown.
        mediaManager.isLiveTvSyncActivated.onEach { isActivated ->
            binding.tvSync.load(
                context.getDrawableCompat(if (isActivated) R.drawable.tvsync_check else R.drawable.tv_sync_default)
            )
        }.launchIn(scope)

        mediaManager.isAltLiveTvSyncActivated.onEach { isActivated ->
            binding.tvSync.load(
                context.getDrawableCompat(if (isActivated) R.drawable.tvsync_check else R.drawable.tv_sync_default)
            )
        }.launchIn(scope)

        scope.launch {
            // The sleeper state is read once here. It is -1 when the flow yields nothing or null,
            // and any other value marks the sleeper as active with a red tint. Later changes come
            // only through setupSleeper.
            val sleeperOption = racAlarmManager.sleeperOption.firstOrNull() ?: -1
            updateSleepIcon(sleeperOption != -1)
        }
        setCastMediaButton(context)

        // States are kept only when their podcastId equals the current podcast's, so progress for
        // other downloads never changes these buttons.
        downloadPodcastDelegate.downloadState.filterNotNull()
            .filter {
                podcast?.podcastId == it.podcastId
            }.onEach { state ->
                when (state) {
                    is DownloadPodcastDelegate.DownloadState.Completed -> {
                        // On completion the icon becomes the red-tinted done drawable and the
                        // progress view is hidden.
                        binding.download.setImageDrawable(
                            context.getDrawableCompat(R.drawable.ic_download_done)?.setTint(context, R.color.rac1_red)
                        )
                        binding.download.visibleNoGone(true)
                        binding.progressDownload.visible(false)
                    }
                    is DownloadPodcastDelegate.DownloadState.Downloading -> {
                        // While downloading, the button is hidden through visibleNoGone and the
                        // progress indicator is shown in its place.
                        binding.download.visibleNoGone(false)
                        binding.progressDownload.visible(true)
                    }
                    is DownloadPodcastDelegate.DownloadState.Removing,
                    is DownloadPodcastDelegate.DownloadState.Failed -> {
                        binding.download.visibleNoGone(true)
                        binding.download.setImageDrawable(context.getDrawableCompat(R.drawable.ic_download_filled))
                        binding.progressDownload.visible(false)
                    }
                }
            }.launchIn(scope)
        binding.bookmark.setOnClickListener {
            // Does nothing when no podcast is set, which is the case during live playback.
            podcast?.let {
                scope.launch { toggleBookmarkOnClick(this@ExpandedPlayerToolbar, it) }
            }
        }
        binding.download.setOnClickListener { view ->
            podcast?.let {
                scope.launch { onDownloadClicked(this@ExpandedPlayerToolbar, it, view, context) }
            }
        }
        // In the RAC 105 flavor the share button is hidden, although its listener is still
        // attached below.
        if (isRac105FlavorApp()) {
            binding.share.visible(false)
        }
        binding.share.setOnClickListener {
            // onShareClicked runs in the scope while the share sheet opens right away with the
            // current shareUrl.
            scope.launch { onShareClicked(this@ExpandedPlayerToolbar) }
            context.sharePlanText(shareUrl)
        }

        binding.sleep.setOnClickListener {
            setupSleeper()
        }

        binding.info.setOnClickListener {
            AlertDialog.Builder(context).also {
                it.setTitle(title)
                // A null description shows as an empty message.
                it.setMessage(description ?: "")
                it.setPositiveButton(android.R.string.ok, null)
            }.show()
        }
        binding.tvSync.setOnClickListener {
            // The dialog receives true only when the current kind is AltLive.
            TvSyncDialogFragment.newInstance(mediaManager.currentPlaybackKind.value is MediaManager.Kind.AltLive)
                .show(activity().supportFragmentManager, null)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
        routeCallback?.let { MediaRouter.getInstance(context).removeCallback(it) }
    }

    /**
     * The same ic_sleep resource is used in both cases, and only the active state adds the red
     * tint.
     */
    private fun updateSleepIcon(isSleeperActive: Boolean) {
        val resId = R.drawable.ic_sleep
        val drawable =
            if (isSleeperActive) context.getDrawableCompat(resId)?.setTint(
                context,
                R.color.rac1_red
            ) else context.getDrawableCompat(resId)
        binding.sleep.setImageDrawable(drawable)
    }

    /**
     * The download status lookup runs in the scope, and the icon is set when it returns. The done
     * icon is tinted red.
     */
    private fun updateDownloadState(podcast: Podcast) {
        scope.launch {
            val isDownloaded = podcastStatusHelper.isPodcastDownloaded(podcast)
            val drawable = if (isDownloaded) context.getDrawableCompat(R.drawable.ic_download_done)
                ?.setTint(
                    context,
                    R.color.rac1_red
                ) else context.getDrawableCompat(R.drawable.ic_download_filled)
            binding.download.setImageDrawable(drawable)
        }
    }

    private fun setupSleeper() {
        scope.launch {
            // setupSleeper returns the chosen position, and 0 leaves the icon untinted as
            // inactive.
            val position = sleeperDelegate.setupSleeper(context)
            updateSleepIcon(position != 0)
        }
    }

    private fun createShareUrl(playbackKind: MediaManager.Kind): String {
        return when (playbackKind) {
            is MediaManager.Kind.Podcast -> {
                Uri.parse(
                    if (playbackKind.podcast.program.programGroup == "RAC_MES_1") {
                        "rac1://www.rac1.cat/rac-mes-1/detail/"
                    } else {
                        "rac1://www.rac1.cat/a-la-carta/detail/"
                    }
                ).buildUpon().scheme("https")
                    .appendPath(playbackKind.podcast.audio.id)
                    .build().toString()
            }
            is MediaManager.Kind.Live -> {
                Uri.parse("rac1://www.rac1.cat/directe").buildUpon()
                    .scheme("https").build().toString()
            }
            is MediaManager.Kind.AltLive -> {
                Uri.parse("rac1://www.rac1.cat/rac-mes-1/directe").buildUpon()
                    .scheme("https").build().toString()
            }
        }
    }

    private fun onPlaybackKindArrives(playbackKind: MediaManager.Kind) {
        // The share URL is refreshed before the buttons, so every playback kind, including both
        // live kinds, gets its own link.
        shareUrl = createShareUrl(playbackKind)
        when (playbackKind) {
            is MediaManager.Kind.Podcast -> {
                updateUIForPodcast(playbackKind.podcast)
            }
            is MediaManager.Kind.Live -> {
                // Live and AltLive share the same UI path and differ only in the share URL and the
                // TV sync dialog argument.
                updateUIForLive(playbackKind.program)
            }
            is MediaManager.Kind.AltLive -> {
                updateUIForLive(playbackKind.program)
            }
        }
    }

    /**
     * Clears podcast, so the last podcast's download states no longer reach the hidden buttons.
     */
    private fun updateUIForLive(program: Program?) {
        podcast = null
        binding.bookmark.visible(false)
        binding.download.visible(false)
        binding.info.visible(program?.description?.isNotEmpty() == true)
        // TV sync is offered only when the program supports it and the current kind is not a
        // podcast.
        binding.tvSync.visible(program?.tvSync == true && mediaManager.currentPlaybackKind.value !is MediaManager.Kind.Podcast)
        title = program?.title ?: ""
        // The HTML description is parsed in compact mode. A program with no description leaves the
        // field null.
        description = program?.description?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT) }
    }

    private fun updateUIForPodcast(pod: Podcast) {
        podcast = pod
        // The info button appears only for a non-empty subtitle, which also becomes the dialog
        // text.
        binding.info.visible(pod.audio.subtitle.isNotEmpty())
        binding.bookmark.visible(true)
        binding.download.visible(true)
        // The bookmark and download icons resolve asynchronously, so for a moment they can still
        // show the previous podcast's state.
        updateBookmarkIcon(pod)
        updateDownloadState(pod)
        title = pod.audio.title
        description = Html.fromHtml(pod.audio.subtitle, Html.FROM_HTML_MODE_COMPACT)
    }

    internal fun updateBookmarkIcon(pod: Podcast) {
        scope.launch {
            val isSaved = podcastStatusHelper.isPodcastBookmarked(pod)
            // mutate gives this drawable its own state, so the red tint does not spread to other
            // users of the same bookmark resource.
            val drawable = if (isSaved) context.getDrawableCompat(R.drawable.ic_bookmark_filled)!!
                .mutate()
                .setTint(context, R.color.rac1_red)!! else context.getDrawableCompat(R.drawable.ic_bookmark_off)
            binding.bookmark.setImageDrawable(drawable)
        }
    }

    private fun setCastMediaButton(context: Context) {
        // The cast button is shown only when remote config enables cast and the app is not the RAC
        // 105 flavor. The route callback below is registered either way.
        binding.mediaRouteButton.visible(remoteConfig.isCastEnabled && !isRac105FlavorApp())
        CastButtonFactory.setUpMediaRouteButton(context, binding.mediaRouteButton)
        MediaRouter.getInstance(context).addCallback(
            MediaRouteSelector.Builder()
                .addControlCategory(
                    MediaControlIntent.CATEGORY_REMOTE_PLAYBACK
                )
                .build(),
            object : MediaRouter.Callback() {
                override fun onRouteUnselected(
                    router: MediaRouter,
                    route: MediaRouter.RouteInfo,
                    reason: Int
                ) {
                    // Only the disconnected and stopped unselect reasons stop and release the cast
                    // player. Other reasons leave it untouched.
                    if (listOf(MediaRouter.UNSELECT_REASON_DISCONNECTED, MediaRouter.UNSELECT_REASON_STOPPED).contains(reason)) {
                        player?.stop()
                        player?.release()
                    }
                }
            }.also { routeCallback = it }
        )
        // Both listener callbacks are empty, so session availability changes trigger no action.
        player?.setSessionAvailabilityListener(object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
            }

            override fun onCastSessionUnavailable() {
            }
        })
    }
}
