/*
 * Turns screen views and named events into comScore label maps, sends them and then logs the map
 * at debug level.
 */
package com.lordetia.rac.domain

import com.comscore.Analytics
import javax.inject.Inject
import timber.log.Timber

sealed class Analytic {
    data class Screen(val name: String) : Analytic()
    /**
     * A plain class, so two Events compare by identity; params become extra labels next to "name".
     */
    class Event(val name: String, vararg val params: Pair<String, String>) : Analytic()
}

/**
 * Sends a Screen as a comScore view event and an Event as a hidden event, its pairs as labels.
 */
class PostAnalyticUseCase @Inject constructor() {
    fun post(analytic: Analytic) {
        // In mapOf later pairs win, so a param keyed "name" replaces the event's own name in the
        // labels.
        val labels = when (analytic) {
            is Analytic.Screen -> mapOf("name" to analytic.name).also { Analytics.notifyViewEvent(it) }
            is Analytic.Event -> mapOf("name" to analytic.name, *analytic.params).also { Analytics.notifyHiddenEvent(it) }
        }
        Timber.d("Analytic posted: %s", labels)
    }
}
