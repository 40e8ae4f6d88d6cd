/*
 * Helpers that open a link in a Custom Tab with the app's red toolbar, and that map stored domain
 * and live-stream names to their enum values, with defaults when the value is unknown.
 */
package com.lordetia.rac.utils

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.lordetia.rac.R
import com.lordetia.rac.data.Environment
import com.lordetia.rac.domain.Live
import timber.log.Timber

fun Context.openCustomTabs(url: String) {
    // If building the tab failed, nothing is launched and the error has already been logged.
    createCustomTab(url)?.let { customTabs ->
        customTabs.launchUrl(this, Uri.parse(url))
    }
}

/**
 * Any throwable while building, including a failed colour lookup, is logged and turned into null.
 */
fun Context.createCustomTab(url: String): CustomTabsIntent? = try {
    val builder = CustomTabsIntent.Builder()
    builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(this, R.color.rac1_red)).build())
    builder.build().apply { intent.data = Uri.parse(url) }
} catch (t: Throwable) {
    Timber.e(t)
    null
}

/**
 * A null domain or any unmatched domain falls back to Cat.
 */
fun parseEnvironmentFromDomain(domain: String?): Environment = when (domain) {
    Environment.Cat.domain -> Environment.Cat
    Environment.Biz.domain -> Environment.Biz
    else -> Environment.Cat
}

/**
 * Both null and unrecognised names give Live.Live, so this never fails.
 */
fun parseLiveFromString(name: String?): Live = when (name) {
    null -> Live.Live
    "Live" -> Live.Live
    "LiveTres" -> Live.LiveTres
    "LiveUno" -> Live.LiveUno
    "LiveDos" -> Live.LiveDos
    "LiveAndroid" -> Live.LiveAndroid
    "LiveCuatro" -> Live.LiveCuatro
    "LiveLowDelay" -> Live.LiveLowDelay
    else -> Live.Live
}

fun isRac105FlavorApp(): Boolean = false
