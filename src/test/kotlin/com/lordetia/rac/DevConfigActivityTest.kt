/*
 * Checks the developer configuration screen. Choices saved earlier come back preselected in three
 * radio groups. Accepting saves the new choices, finishes the screen and updates the in-memory
 * config. A fresh `ConfigInitializer` reads them back, and the profile screen's version line names
 * the chosen streams.
 */
package com.lordetia.rac

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.lordetia.rac.data.ConfigInitializer
import com.lordetia.rac.data.Environment
import com.lordetia.rac.domain.Live
import com.lordetia.rac.presentation.DevConfigActivity
import com.lordetia.rac.presentation.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DevConfigActivityTest {
    @get:Rule
    val stub = StubServer()

    private fun open() = Robolectric.buildActivity(DevConfigActivity::class.java).setup().get()

    private fun DevConfigActivity.checked(group: Int) = findViewById<RadioGroup>(group).checkedRadioButtonId

    @Test
    fun choicesArePreselectedSavedAndHoldAtTheNextStart() {
        // The first instance only gives access to persistence, so the choices exist before the
        // screen under test is opened.
        val first = open()
        runBlocking { first.racPersistence.saveEnvironmentChooserOptions(Environment.Biz, Live.LiveAndroid, Live.LiveDos) }
        val screen = open()
        // Saved `LiveAndroid` maps to the `live` button and `LiveDos` to `alt_live`.
        assertEquals(R.id.biz, screen.checked(R.id.environment_group))
        assertEquals(R.id.live, screen.checked(R.id.live_group))
        assertEquals(R.id.alt_live, screen.checked(R.id.alt_live_group))

        screen.findViewById<RadioGroup>(R.id.live_group).check(R.id.live_uno)
        screen.findViewById<RadioGroup>(R.id.alt_live_group).check(R.id.alt_live_tres)
        screen.findViewById<View>(R.id.accept).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Live.LiveUno, screen.configInitializer.live)
        // Saving runs asynchronously, so the test waits until the alternative live choice is
        // stored under its enum name.
        waitUntil { runBlocking { screen.racPersistence.getEnvironmentChooserAltLive().first() } == "LiveTres" }

        // A new `ConfigInitializer` over the same persistence stands in for the next app start.
        val nextStart = ConfigInitializer(screen.racPersistence)
        assertEquals(listOf(Environment.Biz, Live.LiveUno, Live.LiveTres), listOf(nextStart.environment, nextStart.live, nextStart.altLive))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_profile).performClick()
        waitUntil { main.findViewById<TextView>(R.id.version) != null }
        // The version line shows version name, code in brackets, and the two live choices
        // lowercased.
        assertEquals("5.3.6 (563) - Directo: liveuno, secundario: livetres", main.findViewById<TextView>(R.id.version).text.toString())
    }
}
