/*
 * Holds the internal host fragments and URLs used by the data layer: default stream URLs, legal
 * pages, API bases, the manifest host and the essentials listing.
 */
package com.lordetia.rac.data

internal const val RAC_LIVE = "rac1.live."
internal const val RAC_PODCAST = "rac1.podcast."
internal const val RAC_CAT = "radio-station.example"
internal const val RAC_BIZ = "radio-station-biz.example"

internal const val LIVE_URL = "https://streaming.radio-station.example/"
internal const val ALTERNATIVE_LIVE_URL = "https://streaming.alt.radio-station.example/"

internal const val LegalNotice = "https://www.radio-station.example/avis-legal.html"
internal const val PrivacyPolicy = "https://www.radio-station.example/politica-privacitat.html"
internal const val Contact = "https://www.radio-station.example/contacte.html"

internal const val BASE_URL_WITH_DOMAIN = "https://api.audioteca.$RAC_CAT"
internal const val BASE_URL = "https://api.audioteca.radio-station."

internal const val MANIFEST_HOST = "www.$RAC_CAT"


/**
 * Both delay defaults equal LIVE_URL, so a missing delay key falls back to the main stream host.
 */
internal const val DELAY_LIVE_URL = "https://streaming.radio-station.example/"
internal const val DELAY_ALT_LIVE_URL = "https://streaming.radio-station.example/"


internal const val ESSENTIALS_URL = "https://www.$RAC_CAT/els-essencials?facet=app"
