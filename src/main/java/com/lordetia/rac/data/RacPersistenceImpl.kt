/*
 * Keeps the app's settings and podcast lists in one preferences DataStore file and exposes them as
 * flows. Simple values go through read and write. The bookmark, download and played lists are
 * stored as JSON strings. update decodes such a string, changes the list and re-encodes it within
 * a single edit, so concurrent changes to one list are applied one after another. Each list is
 * ordered newest first and holds at most one entry per podcastId.
 */
package com.lordetia.rac.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.Properties
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.models.Podcast
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Settings in DataStore preferences; the podcast lists are stored as JSON.
 */
@Singleton
class RacPersistenceImpl @Inject constructor(@ApplicationContext context: Context) : RacPersistence {
    /**
     * SupervisorJob keeps one failed child from cancelling the DataStore or the shared
     * download-state flows that run in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only one DataStore may be active per file in a process, so this class must stay a single
     * instance.
     */
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { context.preferencesDataStoreFile("rac") }
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type at runtime, so Gson builds Podcast objects and not
     * generic maps.
     */
    private val podcastListType = object : TypeToken<List<Podcast>>() {}.type

    /**
     * Emits null while the key is unset. It emits again on every change to the store, even when
     * the change is to another key.
     */
    private fun <T> read(key: Preferences.Key<T>): Flow<T?> = dataStore.data.map { it[key] }

    private suspend fun <T> write(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }

    override val mustShowPermission = read(MUST_SHOW_PERMISSION)

    override suspend fun setMustShowPermission(value: Boolean) = write(MUST_SHOW_PERMISSION, value)

    /**
     * An autoplay flag that was never set counts as off.
     */
    override suspend fun getAutoPlayEnabled() = read(AUTOPLAY).first() ?: false

    override suspend fun setAutoPlayEnabled(value: Boolean) = write(AUTOPLAY, value)

    /**
     * All three choices are written in one edit, so a reader sees either all the old values or all
     * the new ones.
     */
    override suspend fun saveEnvironmentChooserOptions(environment: Environment, live: Live, altLive: Live) {
        dataStore.edit {
            // The environment is stored by its domain and each live by its enum name.
            // ConfigInitializer reads them back through parseEnvironmentFromDomain and
            // parseLiveFromString.
            it[CHOOSER_ENVIRONMENT] = environment.domain
            it[CHOOSER_LIVE] = live.name
            it[CHOOSER_ALT_LIVE] = altLive.name
        }
    }

    override fun getEnvironmentChooserEnv() = read(CHOOSER_ENVIRONMENT)

    override fun getEnvironmentChooserLive() = read(CHOOSER_LIVE)

    override fun getEnvironmentChooserAltLive() = read(CHOOSER_ALT_LIVE)

    /**
     * Collects the whole store for as long as the returned flow is being collected, and passes
     * this flow's collector along so that values go straight to the caller.
     */
    override fun getProperties(): Flow<Properties> = flow {
        dataStore.data.collect(RacPersistenceImplGetPropertiesMapCollector(this))
    }

    /**
     * The four stream URLs are written together in one edit, under keys that are public so other
     * code can read them.
     */
    override suspend fun saveProperties(properties: Properties) {
        dataStore.edit {
            it[LIVE] = properties.liveUrl
            it[ALTERNATIVE_LIVE] = properties.alternativeLiveUrl
            it[CAST_LIVE] = properties.delayLiveUrl
            it[CAST_ALTERNATIVE_LIVE] = properties.delayAlternativeLiveUrl
        }
    }

    /**
     * A missing value, or JSON that decodes to null, gives an empty list.
     */
    private fun decode(json: String?): List<Podcast> = json?.let { gson.fromJson<List<Podcast>>(it, podcastListType) }.orEmpty()

    private fun podcasts(key: Preferences.Key<String>): Flow<List<Podcast>> = read(key).map(::decode)

    /**
     * Reading, changing and writing happen inside one edit transaction, so two additions racing on
     * the same list cannot lose either entry.
     */
    private suspend fun update(key: Preferences.Key<String>, change: (List<Podcast>) -> List<Podcast>) {
        dataStore.edit { preferences ->
            preferences[key] = gson.toJson(change(decode(preferences[key])))
        }
    }

    /**
     * Example: adding A to [B, A] gives [A, B]. The old A is dropped and the new one goes first,
     * so re-adding a podcast moves it to the top with its fields refreshed.
     */
    private suspend fun add(key: Preferences.Key<String>, podcast: Podcast) =
        update(key) { list -> listOf(podcast) + list.filterNot { it.podcastId == podcast.podcastId } }

    /**
     * Drops every entry with that podcastId. If the id is absent, the list is rewritten unchanged.
     */
    private suspend fun remove(key: Preferences.Key<String>, podcast: Podcast) =
        update(key) { list -> list.filterNot { it.podcastId == podcast.podcastId } }

    override fun getBookmarks() = podcasts(BOOKMARKS)

    override suspend fun addBookmark(podcast: Podcast) = add(BOOKMARKS, podcast)

    override suspend fun removeBookmark(podcast: Podcast) = remove(BOOKMARKS, podcast)

    override fun getDownloads() = podcasts(DOWNLOADS)

    override suspend fun addDownload(podcast: Podcast) = add(DOWNLOADS, podcast)

    override suspend fun removeDownload(podcast: Podcast) = remove(DOWNLOADS, podcast)

    /**
     * Each call builds a new StateFlow. It starts at false and follows the download list while it
     * has subscribers, and it stops collecting as soon as the last subscriber leaves.
     */
    override fun isPodcastDownloaded(podcast: Podcast): StateFlow<Boolean> =
        getDownloads().map { list -> list.any { it.podcastId == podcast.podcastId } }
            .stateIn(scope, SharingStarted.WhileSubscribed(), false)

    override fun getPlayed() = podcasts(PLAYED)

    override suspend fun addPlayed(podcast: Podcast) = add(PLAYED, podcast)

    companion object {
        // These keys are public for the stream URLs that saveProperties writes; the other keys
        // stay private to this class.
        val LIVE = stringPreferencesKey("live")
        val ALTERNATIVE_LIVE = stringPreferencesKey("alternative_live")
        val CAST_LIVE = stringPreferencesKey("cast_live")
        val CAST_ALTERNATIVE_LIVE = stringPreferencesKey("cast_alternative_live")
        private val MUST_SHOW_PERMISSION = booleanPreferencesKey("must_show_permission")
        private val AUTOPLAY = booleanPreferencesKey("autoplay")
        private val CHOOSER_ENVIRONMENT = stringPreferencesKey("chooser_environment")
        private val CHOOSER_LIVE = stringPreferencesKey("chooser_live")
        private val CHOOSER_ALT_LIVE = stringPreferencesKey("chooser_alt_live")
        private val BOOKMARKS = stringPreferencesKey("bookmarks")
        private val DOWNLOADS = stringPreferencesKey("downloads")
        private val PLAYED = stringPreferencesKey("played")
    }
}
