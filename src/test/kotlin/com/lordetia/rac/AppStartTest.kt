package com.lordetia.rac

import android.os.Looper
import com.lordetia.rac.presentation.MainActivity
import com.lordetia.rac.presentation.LiveFragment
import com.lordetia.rac.stubs.api.StubApiDispatcher
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import com.lordetia.rac.R

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsOnTheLiveScreen() {
        val server = MockWebServer().apply { dispatcher = StubApiDispatcher(); start() }
        System.setProperty("rac.api.url", server.url("/").toString())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val title = activity.findViewById<TextView>(R.id.main_title).text
        assertEquals("El Matí", title.toString())
        server.shutdown()
    }
}
