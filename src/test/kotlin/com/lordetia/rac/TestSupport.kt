package com.lordetia.rac

import android.os.Looper
import com.lordetia.rac.stubs.api.StubApiDispatcher
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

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
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
