/*
 * Runs the sleep timer as a coroutine on a main-thread scope and schedules the wake-up through the
 * system AlarmManager. The chosen sleeper option is published so a dialog can show it; when the
 * timer ends it stops MediaManager and clears the option. The alarm fires a broadcast to
 * AlarmReceiver whose PendingIntent is built the same way every time, so setting again replaces
 * the alarm and cancelling finds it.
 */
package com.lordetia.rac.domain

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.lordetia.rac.presentation.AlarmReceiver
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The sleeper, which stops playback after a while, and the wake-up alarm, which plays the live stream.
 */
@Singleton
class RacAlarmManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaManager: MediaManager,
) {
    private val scope = MainScope()
    /**
     * The running sleeper, if any; it is cancelled before a new one starts, so only one is ever
     * pending.
     */
    private var sleeper: Job? = null

    private val sleeperPosition = MutableStateFlow<Int?>(null)

    /**
     * The chosen sleeper option, null while no sleeper runs.
     */
    val sleeperOption: StateFlow<Int?> = sleeperPosition

    /**
     * Option 0 switches the sleeper off; option n stops playback after n times 15 minutes.
     */
    fun setSleeper(option: Int) {
        sleeper?.cancel()
        // Negative options act like 0: no option is published and no timer starts.
        sleeperPosition.value = option.takeIf { it > 0 }
        if (option > 0) sleeper = scope.launch {
            // Int times Long gives a Long; option 2 waits 2 × 900000 = 1800000 ms, half an hour.
            delay(option * SLEEPER_STEP_MILLIS)
            mediaManager.stop()
            // Reached only when the delay ran out; for a cancelled sleeper the new setSleeper call
            // has already set the option.
            sleeperPosition.value = null
        }
    }

    /**
     * Rings at the next hour:minute to come.
     */
    fun setAlarm(hour: Int, minute: Int) {
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Example: at 08:30, asking for 07:00 gives today 07:00, already past, so tomorrow
            // 07:00; a time equal to now also moves a day on.
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
        }
        // An alarm with an equal PendingIntent is replaced, so only the latest time is kept.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.timeInMillis, alarmIntent)
    }

    fun cancelAlarm() {
        alarmManager.cancel(alarmIntent)
    }

    private val alarmManager get() = context.getSystemService(AlarmManager::class.java)

    /**
     * Request code 0 and the same explicit intent each time make these PendingIntents equal, which
     * cancelAlarm relies on.
     */
    private val alarmIntent
        get() = PendingIntent.getBroadcast(
            context, 0, Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

    companion object {
        private const val SLEEPER_STEP_MILLIS = 15 * 60 * 1000L
    }
}
