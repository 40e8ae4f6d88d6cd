// Stand-in for Firebase Remote Config (not served here): the app's in-app defaults.
package com.lordetia.rac.data

import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.RemoteConfig
import javax.inject.Inject

class DefaultRemoteConfig @Inject constructor() : RemoteConfig {
    private val defaults = mapOf("min_android_version" to "0.0.0")

    override val live = Live.Live
    override val altLive = Live.Live
    override val isCastEnabled = true

    override fun getString(key: String) = defaults[key].orEmpty()
}
