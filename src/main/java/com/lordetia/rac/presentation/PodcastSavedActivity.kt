/*
 * Shows one saved list, picked by the Kind in the intent, as podcast rows. The matching
 * persistence flow is collected while the activity lives, also when it is stopped, and each
 * emission rebuilds every row with the same injected helpers, so the rows follow changes made
 * elsewhere, such as toggled bookmarks or removed downloads.
 */
package com.lordetia.rac.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.inqbarna.rac.core.presentation.BasicAdapter
import com.lordetia.rac.R
import com.lordetia.rac.domain.GetPodcastUseCase
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.PostAnalyticUseCase
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.TogglePodcastUseCase
import com.lordetia.rac.presentation.models.PodcastItem
import com.lordetia.rac.utils.PodcastStatusHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * One of the saved podcast lists, as podcast rows.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PodcastSavedActivity : Hilt_PodcastSavedActivity() {
    /**
     * Each list's screen title; the enum name travels in the intent extra.
     */
    enum class Kind(@StringRes val title: Int) {
        Downloads(R.string.downloads), Bookmarks(R.string.bookmarks), Played(R.string.played)
    }

    @Inject
    lateinit var persistence: RacPersistence

    @Inject
    lateinit var mediaManager: MediaManager

    @Inject
    lateinit var podcastStatusHelper: PodcastStatusHelper

    @Inject
    lateinit var togglePodcastUseCase: TogglePodcastUseCase

    @Inject
    lateinit var downloadPodcastDelegate: DownloadPodcastDelegate

    @Inject
    lateinit var getPodcastUseCase: GetPodcastUseCase

    @Inject
    lateinit var postAnalyticUseCase: PostAnalyticUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Open it through getCallingIntent: a missing extra throws on !!, and a name that is not a
        // Kind makes valueOf throw.
        val kind = Kind.valueOf(intent.getStringExtra(EXTRA_KIND)!!)
        setTitle(kind.title)
        val adapter = BasicAdapter()
        setContentView(listView(this, adapter))
        // The when over the enum is exhaustive, so a new Kind must pick its flow here.
        when (kind) {
            Kind.Downloads -> persistence.getDownloads()
            Kind.Bookmarks -> persistence.getBookmarks()
            Kind.Played -> persistence.getPlayed()
        }.onEach { podcasts ->
            adapter.update(podcasts.map {
                // Each row gets the podcast and the helpers it needs to play, bookmark and
                // download it.
                PodcastItem(
                    it, mediaManager, podcastStatusHelper, togglePodcastUseCase, downloadPodcastDelegate,
                    getPodcastUseCase, postAnalyticUseCase, persistence
                )
            })
        }.launchIn(lifecycleScope)
    }

    companion object {
        /**
         * Holds the enum name, read back with valueOf.
         */
        private const val EXTRA_KIND = "kind"

        fun getCallingIntent(context: Context, kind: Kind) =
            Intent(context, PodcastSavedActivity::class.java).putExtra(EXTRA_KIND, kind.name)
    }
}
