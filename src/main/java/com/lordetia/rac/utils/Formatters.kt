/*
 * Text helpers for the UI and analytics. They cover API date reformatting, "HH:MM:SS" to seconds,
 * seconds to whole minutes, programme time slots, podcast analytics pairs and comparison of dotted
 * version strings.
 */
package com.lordetia.rac.utils

import android.content.Context
import com.lordetia.rac.R
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.domain.models.Program
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * "2024-04-22T08:15:00" becomes "22/04/2024"; a date in another form is kept as it is.
 */
fun String.formatDate(): String = runCatching {
    // A failed or null parse throws inside `runCatching`, so any unreadable input falls back to
    // the original string.
    val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(this)!!
    SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)
}.getOrDefault(this)

/**
 * "HH:MM:SS" or "MM:SS" in seconds.
 */
fun String.parseDuration(): Int = split(":").fold(0) { total, part -> total * 60 + part.trim().toInt() }

/**
 * A duration in seconds, in minutes.
 */
fun formatDuration(duration: Int, context: Context): String =
    context.getString(R.string.duration_minutes, duration / 60)

/**
 * Missing ends become empty, so a programme with start "06:00" and no end gives "06:00 - ".
 */
fun timeSlotFormatted(program: Program): String = "${program.start.orEmpty()} - ${program.end.orEmpty()}"

/**
 * Pairs are key to value, in program, podcast and podcast_id order.
 */
fun Podcast.getAnalyticParams(): Array<Pair<String, String>> =
    arrayOf("program" to program.title, "podcast" to audio.title, "podcast_id" to podcastId)

/**
 * Numeric versions, compared part by part: 5.10.0 is higher than 5.3.6.
 */
class Version(private val version: String) {
    // Non-numeric parts count as 0, so "5.x.2" becomes [5, 0, 2].
    private val parts = version.split(".").map { it.toIntOrNull() ?: 0 }

    fun isHigher(other: Version): Boolean {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            // Missing parts count as 0, so "5.3" equals "5.3.0". For 5.10.0 against 5.3.6 the
            // first difference is 10 - 3 = 7 at index 1, so the result is true.
            val difference = parts.getOrElse(i) { 0 } - other.parts.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        // Equal versions are not higher.
        return false
    }
}
