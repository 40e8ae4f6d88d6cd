/*
 * Renders one podcast as a Groupie list row and runs its actions. Each bind recreates a coroutine
 * scope on the IO dispatcher and starts collectors in it for download progress from the shared
 * delegate and for the persisted downloaded flag; every collector or menu action switches to the
 * main dispatcher before touching views. unbind cancels that scope, so collectors and pending work
 * end when the row is released. The overflow menu reads bookmark and download status to label its
 * options, then toggles a bookmark or a download, or shares a link, and each action also posts an
 * analytic event.
 */
package com.lordetia.rac.presentation.models

import android.content.Context
import android.net.Uri
import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.PopupMenu
import com.lordetia.rac.R
import com.lordetia.rac.databinding.ItemPodcastBinding
import com.lordetia.rac.domain.Analytic
import com.lordetia.rac.domain.GetPodcastUseCase
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.PostAnalyticUseCase
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.TogglePodcastUseCase
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.presentation.DownloadPodcastDelegate
import com.lordetia.rac.utils.formatDuration
import com.lordetia.rac.utils.getAnalyticParams
import com.lordetia.rac.utils.PodcastStatusHelper
import com.inqbarna.rac.core.utils.getContext
import com.inqbarna.rac.core.utils.sharePlanText
import com.inqbarna.rac.core.utils.visible
import com.xwray.groupie.viewbinding.BindableItem
import com.xwray.groupie.viewbinding.GroupieViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * List item that shows a single [Podcast].
 */
class PodcastItem(
    internal val podcast: Podcast,
    private val mediaManager: MediaManager,
    private val podcastStatusHelper: PodcastStatusHelper,
    private val togglePodcastUseCase: TogglePodcastUseCase,
    private val downloadDelegate: DownloadPodcastDelegate,
    internal val getPodcastUseCase: GetPodcastUseCase,
    internal val postAnalyticUseCase: PostAnalyticUseCase,
    persistence: RacPersistence
) : BindableItem<ItemPodcastBinding>() {
    /**
     * Replaced on every bind and cancelled on unbind, so work launched after cancellation never
     * runs; anything this row starts must begin while it is bound.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Created once per item; bind subscribes to it so the download mark follows later changes, and
     * the menu reads its current value.
     */
    private val currentPodcastDownloaded: StateFlow<Boolean> =
        persistence.isPodcastDownloaded(podcast)

    /**
     * Passed unchanged to playFromPodcast as the position argument; it starts at -1 and nothing in
     * this class assigns it.
     */
    internal var remainingMillis: Long = -1

    override fun unbind(viewHolder: GroupieViewHolder<ItemPodcastBinding>) {
        super.unbind(viewHolder)
        // Stops the download and flag collectors and any menu coroutines still running for this
        // row.
        scope.cancel()
    }

    override fun initializeViewBinding(view: View): ItemPodcastBinding =
        ItemPodcastBinding.bind(view)

    override fun bind(viewBinding: ItemPodcastBinding, position: Int) {
        // Without this, a rebind with no unbind in between would leave the old collectors writing
        // into this binding alongside the new ones.
        if (scope.isActive) {
            scope.cancel()
        }
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        registerForDownloadUpdates(viewBinding)

        // Blocks the calling thread until the bookmark lookup returns, so the bookmark mark is set
        // before the rest of the row is filled.
        runBlocking {
            bindInitialState(viewBinding, this@PodcastItem)
        }

        // Collected on IO while bindDownloaded switches to main for the view change; as a
        // StateFlow it delivers its current value first.
        currentPodcastDownloaded.onEach { isDownloaded ->
            bindDownloaded(viewBinding, isDownloaded)
        }.launchIn(scope)


        viewBinding.apply {
            progressbar.visible(false)
            podcastTitle.text = podcast.audio.title

            // An empty subtitle hides the view; any other text is parsed as HTML in compact mode.
            val description = podcast.audio.subtitle
            podcastSubtitle.visible(description.isNotEmpty())
            podcastSubtitle.text = Html.fromHtml(
                description,
                Html.FROM_HTML_MODE_COMPACT
            )

            podcastPlay.setOnClickListener { this@PodcastItem.play() }
            // Produces the formatted duration, then " | ", then the date string exactly as the
            // podcast holds it.
            timeInfo.text = "${formatDuration(
                podcast.audio.duration,
                viewBinding.getContext()
            )} | ${podcast.audio.date}"

            // showMenu suspends on the bookmark lookup, so it runs in a coroutine pinned to main,
            // where the popup can be created.
            more.setOnClickListener { v ->
                scope.launch(Dispatchers.Main) {
                    showMenu(v)
                }
            }
        }

        // The playback kind is read once per bind, so the title colour only changes when the row
        // is bound again.
        scope.launch {
            withContext(Dispatchers.Main) {
                bindMainState(viewBinding)
            }
        }
    }

    override fun getLayout() = R.layout.item_podcast

    private fun play() = mediaManager.playFromPodcast(podcast, remainingMillis)

    private fun registerForDownloadUpdates(
        viewBinding: ItemPodcastBinding
    ) {
        // The delegate's state is shared by every row; applyDownloadState discards updates for
        // other podcast ids.
        downloadDelegate.downloadState
            .onEach { downloadState ->
                withContext(Dispatchers.Main) {
                    applyDownloadState(downloadState, viewBinding)
                }
            }.launchIn(scope)
    }

    internal fun isPodcastDownloaded(): Boolean {
        return currentPodcastDownloaded.value
    }

    internal suspend fun isPodcastBookmarked(podcast: Podcast): Boolean {
        return podcastStatusHelper.isPodcastBookmarked(podcast)
    }

    private fun togglePodcastDownload(context: Context, podcast: Podcast) {
        scope.launch {
            // Decides from the flag's value when the coroutine runs: a downloaded podcast is
            // deleted, otherwise a download starts with the given context.
            if (isPodcastDownloaded()) {
                downloadDelegate.deleteDownload(podcast)
            } else {
                downloadDelegate.startDownload(context, podcast)
            }
        }
    }

    private fun togglePodcastBookmarked(podcast: Podcast) {
        scope.launch {
            // The current status is read first and passed with the podcast to the toggle use case.
            val isBookmarked = isPodcastBookmarked(podcast)
            togglePodcastUseCase(TogglePodcastUseCase.Params.Bookmark(podcast, isBookmarked))
            // notifyChanged makes the adapter rebind this item, which re-reads the bookmark mark.
            withContext(Dispatchers.Main) { refreshBookmarkState() }
        }
    }

    internal suspend fun showMenu(v: View) {
        val context = v.context
        val popup = PopupMenu(context, v)
        popup.setForceShowIcon(true)
        popup.menuInflater.inflate(R.menu.podcast_menu, popup.menu)

        setupPodcastOptionsUI(popup, podcast)

        // Every click returns true to mark it handled; analytics run in their own coroutines,
        // separate from the toggle work.
        popup.setOnMenuItemClickListener { menuItem ->
            val analyticParams = podcast.getAnalyticParams()
            when (menuItem.itemId) {
                R.id.bookmark -> {
                    scope.launch { trackBookmark(analyticParams) }
                    togglePodcastBookmarked(podcast)
                }
                R.id.download -> {
                    scope.launch { trackDownload(analyticParams) }
                    togglePodcastDownload(v.context, podcast)
                }
                R.id.share -> {
                    // The programGroup literal picks one of two detail-page bases; in both, the
                    // scheme becomes https and the audio id is appended as the last path segment.
                    val url = if (podcast.program.programGroup == "RAC_MES_1") {
                        Uri.parse("app://www.radio-station.example/plus/detail/")
                            .buildUpon()
                            .scheme("https")
                            .appendPath(podcast.audio.id)
                            .build()
                    } else {
                        Uri.parse("app://www.radio-station.example/a-la-carta/detail/")
                            .buildUpon()
                            .scheme("https")
                            .appendPath(podcast.audio.id)
                            .build()
                    }
                    v.context.sharePlanText(url.toString())
                    scope.launch { trackShare(analyticParams) }
                }
            }
            true
        }

        popup.show()
    }

    private suspend fun setupPodcastOptionsUI(
        popupMenu: PopupMenu,
        podcast: Podcast
    ) {
        val bookmarkOption = popupMenu.menu.findItem(R.id.bookmark)
        val isBookmarked = isPodcastBookmarked(podcast)
        // Labels describe the action a tap will take, so a bookmarked podcast is offered removal.
        if (isBookmarked) {
            bookmarkOption.setTitle(R.string.remove_from_save_for_later)
            bookmarkOption.setIcon(R.drawable.ic_bookmark_off)
        } else {
            bookmarkOption.setTitle(R.string.save_for_later)
            bookmarkOption.setIcon(R.drawable.ic_bookmark_filled)
        }

        val downloadOption = popupMenu.menu.findItem(R.id.download)
        // Uses the flag's current value, the same one togglePodcastDownload checks when tapped.
        if (isPodcastDownloaded()) {
            downloadOption.setTitle(R.string.delete_podcast)
            downloadOption.setIcon(R.drawable.ic_download_off)
        } else {
            downloadOption.setTitle(R.string.download)
            downloadOption.setIcon(R.drawable.ic_download_filled)
        }

        popupMenu.menu.findItem(R.id.share)
            .setIcon(R.drawable.ic_share)
    }

    private suspend fun bindInitialState(binding: ItemPodcastBinding, item: PodcastItem) {
        binding.bookmarkMark.visible(item.isPodcastBookmarked(item.podcast))
    }

    private suspend fun bindDownloaded(binding: ItemPodcastBinding, isDownloaded: Boolean) =
        withContext(Dispatchers.Main) { binding.downloadMark.visible(isDownloaded) }

    /**
     * The title of the podcast playing now is shown in red.
     */
    private fun bindMainState(binding: ItemPodcastBinding) {
        // Any playback kind other than a podcast casts to null, so the title falls back to black.
        val playing = mediaManager.currentPlaybackKind.value as? MediaManager.Kind.Podcast
        val color = if (playing?.podcast?.podcastId == podcast.podcastId) R.color.rac1_red else R.color.black
        binding.podcastTitle.setTextColor(ContextCompat.getColor(binding.getContext(), color))
    }

    private fun applyDownloadState(state: DownloadPodcastDelegate.DownloadState?, binding: ItemPodcastBinding) {
        // For this podcast the bar shows only while the state is Downloading; updates for other
        // ids leave it unchanged.
        if (state?.podcastId == podcast.podcastId) {
            binding.progressbar.visible(state is DownloadPodcastDelegate.DownloadState.Downloading)
        }
    }

    /**
     * Forces a full rebind, which cancels and recreates the scope.
     */
    private fun refreshBookmarkState() = notifyChanged()

    /**
     * Each tracker spreads the podcast's analytic key-value pairs into an event named after the
     * action.
     */
    private fun trackBookmark(params: Array<Pair<String, String>>) =
        postAnalyticUseCase.post(Analytic.Event("bookmark", *params))

    private fun trackDownload(params: Array<Pair<String, String>>) =
        postAnalyticUseCase.post(Analytic.Event("download", *params))

    private fun trackShare(params: Array<Pair<String, String>>) =
        postAnalyticUseCase.post(Analytic.Event("share", *params))
}
