/*
 * Shared helpers for the Robolectric tests: a JUnit rule that runs a local MockWebServer answering
 * with StubApiDispatcher and publishes its address in the rac.api.url system property, waits that
 * drive the main looper, MediaPlayer shadow setup and a log lookup.
 */
package com.lordetia.rac

import android.os.Looper
import java.time.Duration
import com.lordetia.rac.stubs.api.StubApiDispatcher
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Points the app's HTTP (the rac.api.url setting) at a local server with the stub API's data.
 */
class StubServer : ExternalResource() {
    val server = MockWebServer().apply { dispatcher = StubApiDispatcher() }

    public override fun before() {
        server.start()
        System.setProperty("rac.api.url", server.url("/").toString())
    }

    public override fun after() {
        // Cleared before shutdown so no later test reads the address of a stopped server.
        System.clearProperty("rac.api.url")
        server.shutdown()
    }
}

/**
 * Runs the main looper until the condition holds.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Each round moves the main looper clock 10 ms and sleeps 10 ms of real time so background
        // threads progress; a condition already true returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/**
 * Lets background work and the main looper run for a while.
 */
fun settle() = repeat(30) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    Thread.sleep(5)
}

/**
 * Lets Robolectric's MediaPlayer prepare these URLs; any other URL fails to play.
 */
fun playable(vararg urls: String) = urls.forEach {
    // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 0))
}

/**
 * Lets Robolectric's MediaPlayer prepare any source; the sources the app plays, newest last.
 */
fun recordPlays() = mutableListOf<DataSource>().also { played ->
    ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
}

fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

const val LIVE = "https://streams.station.example/main/live.mp3"
