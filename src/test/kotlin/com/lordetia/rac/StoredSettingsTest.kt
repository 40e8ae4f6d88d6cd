/*
 * Robolectric tests that RacPersistence gives built-in stream properties and configuration choices
 * when nothing is stored and the saved values after a save, with ConfigInitializer taking its
 * starting choices from it.
 */
package com.lordetia.rac

import com.lordetia.rac.data.ConfigInitializer
import com.lordetia.rac.data.Environment
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.Properties
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.presentation.DevConfigActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoredSettingsTest {
    /**
     * Taken from a DevConfigActivity that is only created, not started.
     */
    private val persistence: RacPersistence =
        Robolectric.buildActivity(DevConfigActivity::class.java).create().get().racPersistence

    /**
     * Gathers the three choices in order so one assertion checks them all.
     */
    private fun ConfigInitializer.values() = listOf(environment, live, altLive)

    @Test
    fun streamPropertiesComeBackAsSavedOrBuiltIn() = runBlocking {
        val builtIn = "https://streaming.radio-station.example/"
        val alternative = "https://streaming.alt.radio-station.example/"
        // first() takes the flow's first value; before any save the second field is the
        // alternative address and the other three the built-in one.
        assertEquals(Properties(builtIn, alternative, builtIn, builtIn), persistence.getProperties().first())
        val saved = Properties("a", "b", "c", "d")
        persistence.saveProperties(saved)
        assertEquals(saved, persistence.getProperties().first())
    }

    @Test
    fun configurationStartsFromTheStoredChoices() = runBlocking {
        assertEquals(listOf(Environment.Cat, Live.Live, Live.Live), ConfigInitializer(persistence).values())
        persistence.saveEnvironmentChooserOptions(Environment.Biz, Live.LiveCuatro, Live.LiveLowDelay)
        assertEquals(listOf(Environment.Biz, Live.LiveCuatro, Live.LiveLowDelay), ConfigInitializer(persistence).values())
    }
}
