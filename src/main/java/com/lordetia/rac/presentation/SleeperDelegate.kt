/*
 * Asks for a sleeper option in a dialog and suspends until it is answered, handing the choice to
 * RacAlarmManager.
 */
package com.lordetia.rac.presentation

import android.app.AlertDialog
import android.content.Context
import com.lordetia.rac.R
import com.lordetia.rac.domain.RacAlarmManager
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class SleeperDelegate @Inject constructor(private val racAlarmManager: RacAlarmManager) {
    /**
     * Shows the sleeper choices (position 0 is off), sets the chosen one and returns its position.
     * Dismissed, it returns the running sleeper's position, or 0.
     */
    suspend fun setupSleeper(context: Context): Int = suspendCancellableCoroutine { continuation ->
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.sleeper)
            .setItems(R.array.sleeper_options) { _, position ->
                racAlarmManager.setSleeper(position)
                // An item tap dismisses the dialog without cancelling it, so the cancel listener
                // does not resume a second time.
                continuation.resume(position)
            }
            .setOnCancelListener { continuation.resume(racAlarmManager.sleeperOption.value ?: 0) }
            .show()
        // Cancelling the caller closes the dialog; a dismiss does not fire the cancel listener.
        continuation.invokeOnCancellation { dialog.dismiss() }
    }

    suspend fun showSleeperSelector(context: Context) {
        // The chosen position is not needed here and is dropped.
        setupSleeper(context)
    }
}
