/*
 * Click handlers for the expanded player's toolbar, working through the use cases, helper and
 * delegates that the toolbar holds.
 */
package com.lordetia.rac.presentation

import android.content.Context
import android.view.View
import com.lordetia.rac.domain.Analytic
import com.lordetia.rac.domain.TogglePodcastUseCase
import com.lordetia.rac.domain.models.Podcast

internal suspend fun toggleBookmarkOnClick(toolbar: ExpandedPlayerToolbar, podcast: Podcast) {
    // Read first, since the use case acts on the state it is given.
    val isBookmarked = toolbar.podcastStatusHelper.isPodcastBookmarked(podcast)
    toolbar.togglePodcastUseCase(TogglePodcastUseCase.Params.Bookmark(podcast, isBookmarked))
    // Runs after the toggle has finished, so the icon shows the stored state.
    toolbar.updateBookmarkIcon(podcast)
}

/**
 * Deletes a downloaded podcast and downloads one that is not; the button is off meanwhile.
 */
internal suspend fun onDownloadClicked(toolbar: ExpandedPlayerToolbar, podcast: Podcast, view: View, context: Context) {
    // Disabled while the suspend call runs, so repeated taps cannot start a second download or
    // removal.
    view.isEnabled = false
    if (toolbar.podcastStatusHelper.isPodcastDownloaded(podcast)) {
        toolbar.downloadPodcastDelegate.deleteDownload(podcast)
    } else {
        toolbar.downloadPodcastDelegate.startDownload(context, podcast)
    }
    view.isEnabled = true
}

internal suspend fun onShareClicked(toolbar: ExpandedPlayerToolbar) {
    // Posts a hidden event labelled only with its name.
    toolbar.postAnalyticUseCase.post(Analytic.Event("share"))
}
