/*
 * Starts the stub API and `MainActivity` under Robolectric, then waits until the live screen has
 * loaded its main title. It then prints every visible, non-blank text in the container depth-first
 * and renders the container into a PNG.
 */
package com.lordetia.rac

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordetia.rac.presentation.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (see README): the app in its host, Robolectric, against the stub API server.
 * Prints what the live screen shows and draws it into target/live-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // No JUnit rule is declared here, so the stub server is started by hand before the
        // activity makes its first request.
        StubServer().before()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.findViewById<ViewGroup>(R.id.container)
        // Waiting for the title means the now-playing data has arrived before texts are read and
        // drawn.
        waitUntil { activity.findViewById<TextView>(R.id.main_title).text.isNotEmpty() }
        printTexts(screen)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/live-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Drawn into target/live-screen.png")
    }

    private fun printTexts(view: View) {
        // `isShown` also drops views whose parents are hidden.
        if (view is TextView && view.isShown && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
