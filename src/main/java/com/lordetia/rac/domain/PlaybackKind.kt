/*
 * What a link asks to play: the live stream, the alternative one, or a podcast by its id.
 */
package com.lordetia.rac.domain

sealed class PlaybackKind {
    class Live : PlaybackKind()
    class AlternativeLive : PlaybackKind()
    data class Podcast(val id: String) : PlaybackKind()
}
