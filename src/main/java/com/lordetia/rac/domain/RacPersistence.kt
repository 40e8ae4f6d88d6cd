/*
 * Stored app state: flags, environment choices, the last stream URLs, and the bookmark, download
 * and played podcast lists. Readers observe Flows and writers suspend. MediaManager saves URLs
 * after each successful fetch and reads the first stored value when a fetch fails;
 * DownloadPodcastDelegate adds to the downloads only after the file is written.
 */
package com.lordetia.rac.domain

import com.lordetia.rac.data.Environment
import com.lordetia.rac.domain.models.Podcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface RacPersistence {
    val mustShowPermission: Flow<Boolean?>
    suspend fun setMustShowPermission(value: Boolean)

    suspend fun getAutoPlayEnabled(): Boolean
    suspend fun setAutoPlayEnabled(value: Boolean)

    suspend fun saveEnvironmentChooserOptions(environment: Environment, live: Live, altLive: Live)
    fun getEnvironmentChooserEnv(): Flow<String?>
    fun getEnvironmentChooserLive(): Flow<String?>
    fun getEnvironmentChooserAltLive(): Flow<String?>

    fun getProperties(): Flow<Properties>
    suspend fun saveProperties(properties: Properties)

    fun getBookmarks(): Flow<List<Podcast>>
    suspend fun addBookmark(podcast: Podcast)
    suspend fun removeBookmark(podcast: Podcast)

    fun getDownloads(): Flow<List<Podcast>>
    suspend fun addDownload(podcast: Podcast)
    suspend fun removeDownload(podcast: Podcast)
    /**
     * Neither suspending nor a plain Flow: a StateFlow always holds a current value that can be
     * read at once.
     */
    fun isPodcastDownloaded(podcast: Podcast): StateFlow<Boolean>

    fun getPlayed(): Flow<List<Podcast>>
    suspend fun addPlayed(podcast: Podcast)
}
