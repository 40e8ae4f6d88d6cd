/*
 * Defines the custom-scheme URIs that the app treats as live-radio and podcast-detail links, plus
 * the tag used for deep-link logging.
 */
package com.lordetia.rac.data

object DeepLinkingConst {
  /**
   * All four URIs below are built from this scheme, so changing it changes all of them.
   */
  const val SCHEME = "rac1"
  const val LIVE_URI = "$SCHEME://www.radio-station.example/directe"
  const val ALT_LIVE_URI = "$SCHEME://www.radio-station.example/rac-mes-1/directe"
  const val PODCAST_URI = "$SCHEME://www.radio-station.example/a-la-carta/detail/"
  const val RAC_MES_1_PODCAST_URI = "$SCHEME://www.radio-station.example/rac-mes-1/detail/"
  const val LOG_TAG = "DeepLinking"
}
