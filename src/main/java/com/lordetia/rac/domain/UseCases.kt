/*
 * Small actions over persistence and the network that screens call like functions through invoke.
 */
package com.lordetia.rac.domain

import com.lordetia.rac.domain.models.Podcast
import javax.inject.Inject

/**
 * Whether the podcast is bookmarked is not checked here; the flag the caller read decides which
 * call is made.
 */
class TogglePodcastUseCase @Inject constructor(private val persistence: RacPersistence) {
    sealed class Params {
        data class Bookmark(val podcast: Podcast, val isBookmarked: Boolean) : Params()
    }

    /**
     * A bookmarked podcast is removed from the bookmarks, one that is not is added.
     */
    suspend operator fun invoke(params: Params) = when (params) {
        is Params.Bookmark ->
            if (params.isBookmarked) persistence.removeBookmark(params.podcast) else persistence.addBookmark(params.podcast)
    }
}

class GetPodcastUseCase @Inject constructor(private val racNetService: RacNetService) {
    /**
     * Returns the network Either unchanged; MainActivity plays the podcast only on a Right.
     */
    suspend operator fun invoke(id: String) = racNetService.getPodcast(id)
}
