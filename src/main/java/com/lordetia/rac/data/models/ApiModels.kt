/*
 * Mirrors the API's JSON as data classes that Gson fills, with most fields nullable. ApiProperties
 * turns the stream maps into domain Properties. It picks each URL by a Live's name and falls back
 * to a fixed default URL when the map or the key is missing.
 */
package com.lordetia.rac.data.models

import com.lordetia.rac.data.ALTERNATIVE_LIVE_URL
import com.lordetia.rac.data.DELAY_ALT_LIVE_URL
import com.lordetia.rac.data.DELAY_LIVE_URL
import com.lordetia.rac.data.LIVE_URL
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.Properties

/**
 * List and properties answers come wrapped as {"result": ...}.
 */
data class ApiResult<T>(val result: T)

data class ApiImage(
    val app: String?,
    val itunes: String?,
    val person: String?,
    val program: String?,
    val podcast: String?
)

/**
 * Programs and sections refer to each other, so a program can appear again nested inside one of
 * its own sections.
 */
data class ApiProgram(
    val id: String?,
    val active: Boolean?,
    val images: ApiImage?,
    val subtitle: String?,
    val description: String?,
    val descriptionHtml: String?,
    val title: String?,
    val schedule: String?,
    val url: String?,
    val sections: List<ApiSection>?,
    val programGroup: String?
)

data class ApiSection(
    val id: String,
    val type: String?,
    val title: String,
    val active: Boolean,
    val program: ApiProgram?
)

data class ApiAudio(
    val id: String?,
    val description: String?,
    val duration: String?,
    val section: ApiSection?,
    val date: String?
)

data class ApiPodcast(
    val appMobileTitle: String?,
    val path: String?,
    val audio: ApiAudio?
)

data class TimeSlot(
    val program: ApiProgram,
    val start: String?,
    val end: String?,
    val tvSync: Boolean?
)

/**
 * Stream URLs by Live name, for the main and the alternative station.
 */
data class ApiProperties(
    val live: Map<String, String>?,
    val alternativeLive: Map<String, String>?
) {
    /**
     * Each of the four Live arguments picks its key on its own. configLive and castConfig read the
     * main map, and altConfig and castAltConfig read the alternative map. Example: for a Live
     * whose name is a key mapped to some URL in live, that URL becomes liveUrl; without the map or
     * the key, the result is LIVE_URL.
     */
    fun toProperties(configLive: Live, altConfig: Live, castConfig: Live, castAltConfig: Live) = Properties(
        liveUrl = live?.get(configLive.name) ?: LIVE_URL,
        alternativeLiveUrl = alternativeLive?.get(altConfig.name) ?: ALTERNATIVE_LIVE_URL,
        delayLiveUrl = live?.get(castConfig.name) ?: DELAY_LIVE_URL,
        delayAlternativeLiveUrl = alternativeLive?.get(castAltConfig.name) ?: DELAY_ALT_LIVE_URL
    )
}
