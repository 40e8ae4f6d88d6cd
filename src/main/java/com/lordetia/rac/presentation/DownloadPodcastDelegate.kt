/*
 * Fetches a podcast's audio with OkHttp into a per-podcast file under the app's files directory,
 * then records it in persistence; deletion removes the file and then the record. Progress is one
 * shared state holding the latest operation and its podcast id, so a screen watching it sees only
 * the most recent download or removal.
 */
package com.lordetia.rac.presentation

import android.content.Context
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.models.Podcast
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Downloads podcasts' audio into app storage and keeps the downloads list.
 */
@Singleton
class DownloadPodcastDelegate @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val okHttpClient: OkHttpClient,
    private val persistence: RacPersistence,
) {
    sealed class DownloadState {
        abstract val podcastId: String

        data class Downloading(override val podcastId: String) : DownloadState()
        data class Completed(override val podcastId: String) : DownloadState()
        data class Failed(override val podcastId: String) : DownloadState()
        data class Removing(override val podcastId: String) : DownloadState()
    }

    /**
     * Null until the first download or removal.
     */
    private val state = MutableStateFlow<DownloadState?>(null)
    val downloadState: Flow<DownloadState?> = state

    suspend fun startDownload(context: Context, podcast: Podcast) {
        state.value = DownloadState.Downloading(podcast.podcastId)
        // Downloading is set before the blocking work so observers can react, then replaced by
        // Completed or Failed.
        state.value = try {
            // The network call and the file write block, so they run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                okHttpClient.newCall(Request.Builder().url(podcast.audio.url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${podcast.audio.url}")
                    // mkdirs creates the podcasts folder on the first download and does nothing
                    // later.
                    val file = file(context, podcast).apply { parentFile!!.mkdirs() }
                    // use closes the file stream and the response even when copying fails.
                    file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                }
            }
            // Added only after the whole body was copied, so the downloads list names finished
            // files.
            persistence.addDownload(podcast)
            DownloadState.Completed(podcast.podcastId)
        } catch (e: IOException) {
            Timber.e(e)
            DownloadState.Failed(podcast.podcastId)
        }
    }

    suspend fun deleteDownload(podcast: Podcast) {
        // Removing stays the last state; nothing is emitted after the removal.
        state.value = DownloadState.Removing(podcast.podcastId)
        withContext(Dispatchers.IO) { file(appContext, podcast).delete() }
        persistence.removeDownload(podcast)
    }

    /**
     * One file per podcast id: id 42 gives podcasts/42.mp3 inside filesDir.
     */
    private fun file(context: Context, podcast: Podcast) = File(context.filesDir, "podcasts/${podcast.podcastId}.mp3")
}
