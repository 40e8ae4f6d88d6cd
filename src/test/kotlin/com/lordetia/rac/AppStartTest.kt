/*
 * Startup checks. The logging tree is planted, the consent SDK logs its notice, and a process stop
 * then start is logged as foreground. The main activity then shows the stub's first programme
 * title.
 */
package com.lordetia.rac

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.lordetia.rac.presentation.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val stub = StubServer()

    @Test
    fun appStartsWithItsGraphAndShowsTheLiveScreen() {
        assertTrue(Timber.forest().any { it is AppTree })
        assertTrue(logged("Didomi initialized with notice $DidomiNoticeID"))
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Stopping and restarting the process lifecycle delivers a fresh ON_START to process
        // observers, which should log the foreground message.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(logged("App in foreground"))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // "El Matí" is the first programme in the stub's now-playing answer.
        waitUntil { activity.findViewById<TextView>(R.id.main_title).text.toString() == "El Matí" }
    }
}
