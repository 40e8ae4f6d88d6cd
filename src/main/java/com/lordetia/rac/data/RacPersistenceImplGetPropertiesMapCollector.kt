/*
 * Turns each DataStore Preferences snapshot into a Properties value and passes it on to the
 * wrapped collector. Each snapshot contributes four stream URLs, and any missing key falls back to
 * the default in Urls.kt.
 */
package com.lordetia.rac.data

import androidx.datastore.preferences.core.Preferences

import com.lordetia.rac.domain.Properties

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class RacPersistenceImplGetPropertiesMapCollector<T>(
    private val collector: FlowCollector<Properties>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This is an unchecked cast, so any T that is not Preferences throws ClassCastException
        // here.
        val preferences = value as Preferences
        // The delay fields are read from the CAST_ keys; for example, an empty snapshot yields all
        // four defaults.
        val properties = Properties(
            liveUrl = preferences[RacPersistenceImpl.LIVE] ?: LIVE_URL,
            alternativeLiveUrl = preferences[RacPersistenceImpl.ALTERNATIVE_LIVE] ?: ALTERNATIVE_LIVE_URL,
            delayLiveUrl = preferences[RacPersistenceImpl.CAST_LIVE] ?: DELAY_LIVE_URL,
            delayAlternativeLiveUrl = preferences[RacPersistenceImpl.CAST_ALTERNATIVE_LIVE]
                ?: DELAY_ALT_LIVE_URL
        )
        Timber.d("Properties get from local: $properties")
        collector.emit(properties)
    }
}
