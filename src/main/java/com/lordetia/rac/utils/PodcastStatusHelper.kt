/*
 * Tells whether a podcast is bookmarked or downloaded. It suspends for the first list emitted by
 * persistence and matches on `podcastId`.
 */
package com.lordetia.rac.utils

import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.models.Podcast
import javax.inject.Inject
import kotlinx.coroutines.flow.first

class PodcastStatusHelper @Inject constructor(private val persistence: RacPersistence) {
    suspend fun isPodcastBookmarked(podcast: Podcast) =
        persistence.getBookmarks().first().any { it.podcastId == podcast.podcastId }

    suspend fun isPodcastDownloaded(podcast: Podcast) =
        persistence.getDownloads().first().any { it.podcastId == podcast.podcastId }
}
