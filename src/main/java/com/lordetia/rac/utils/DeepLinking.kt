/*
 * Turns a web link into a playback target by swapping the scheme to rac1 and then matching two
 * fixed live addresses or two detail-path prefixes; anything else gives null.
 */
package com.lordetia.rac.utils

import android.net.Uri
import android.webkit.URLUtil
import com.lordetia.rac.domain.PlaybackKind
import timber.log.Timber

fun isExternalUrl(url: String): Boolean = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)

fun extractPlaybackKindFromUrl(url: String): PlaybackKind? {
    val uri = transformToInternalUri(url)
    return when {
        "rac1://www.station.example/directe" == uri.toString() -> PlaybackKind.Live()
        "rac1://www.station.example/rac-mes-1/directe" == uri.toString() -> PlaybackKind.AlternativeLive()
        uri.toString().startsWith("rac1://www.station.example/a-la-carta/detail/") -> PlaybackKind.Podcast(uri?.lastPathSegment ?: return null)
        uri.toString().startsWith("rac1://www.station.example/rac-mes-1/detail/") -> PlaybackKind.Podcast(uri?.lastPathSegment ?: return null)
        else -> null
    }
}

private fun transformToInternalUri(url: String): Uri? {
    return kotlin.runCatching { Uri.parse(url).buildUpon().scheme("rac1").build() }
        .onFailure(Timber::e)
        .getOrNull()
}
