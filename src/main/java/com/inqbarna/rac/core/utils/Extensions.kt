/*
 * Small Android helpers for drawables, visibility, sharing text, density conversion and lifecycle
 * scopes. Each one works on its own and they share no state.
 */
package com.inqbarna.rac.core.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

/**
 * Tints the drawable in place and returns that same drawable, so calls can be chained. The color
 * is resolved through the given context.
 */
fun Drawable.setTint(context: Context, @ColorRes color: Int): Drawable = apply {
    DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
}

fun Context.sharePlanText(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // A null title makes the system chooser show its default title.
    startActivity(Intent.createChooser(send, null))
}

/**
 * The AppCompatActivity hosting this view, through any context wrappers.
 */
fun View.activity(): AppCompatActivity {
    var current = context
    // Unwraps base contexts until it reaches an AppCompatActivity. A context that is neither an
    // activity nor a ContextWrapper ends in a ClassCastException.
    while (current !is AppCompatActivity) current = (current as ContextWrapper).baseContext
    return current
}

fun View.visible(visible: Boolean) {
    // GONE frees the view's space, while visibleNoGone uses INVISIBLE and keeps the space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleNoGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Example: 8dp at a density of 2.0 gives 16f pixels.
 */
fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

/**
 * The scope is tied to the fragment's view lifecycle, so its work stops when the view is
 * destroyed. Reading it while the fragment has no view throws.
 */
val Fragment.viewLifecycleScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

fun ViewBinding.getContext(): Context = root.context
