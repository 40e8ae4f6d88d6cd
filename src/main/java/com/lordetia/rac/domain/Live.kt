/*
 * Names the live stream configurations, the four stream URLs a properties request returns, and a
 * read-only remote configuration.
 */
package com.lordetia.rac.domain

enum class Live { Live, LiveUno, LiveDos, LiveTres, LiveCuatro, LiveAndroid, LiveLowDelay }

/**
 * In MediaManager the delay pair plays instead of the plain pair while that stream's tv sync is
 * on.
 */
data class Properties(
    val liveUrl: String,
    val alternativeLiveUrl: String,
    val delayLiveUrl: String,
    val delayAlternativeLiveUrl: String
)

interface RemoteConfig {
    val live: Live
    val altLive: Live
    val isCastEnabled: Boolean
    fun getString(key: String): String
}
