/*
 * Plain value types for programmes with their sections and images, audios and podcasts; as data
 * classes they compare by value.
 */
package com.lordetia.rac.domain.models

data class Images(
    val app: String,
    val itunes: String,
    val person: String,
    val program: String,
    val podcast: String
)

data class Section(val id: String, val type: String, val title: String, val active: Boolean)

/**
 * programGroup, start, end and tvSync are optional and default to null.
 */
data class Program(
    val id: String,
    val active: Boolean,
    val images: Images,
    val subtitle: String,
    val description: String,
    val descriptionHtml: String,
    val title: String,
    val schedule: String,
    val url: String,
    val sections: List<Section>,
    val programGroup: String? = null,
    val start: String? = null,
    val end: String? = null,
    val tvSync: Boolean? = null
)

/**
 * duration is in seconds.
 */
data class Audio(
    val id: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val duration: Int,
    val section: Section?,
    val date: String
)

/**
 * A podcast is one audio of one programme; its id is the audio's id, which also names the
 * downloaded file.
 */
data class Podcast(val program: Program, val audio: Audio) {
    val podcastId: String get() = audio.id
}
