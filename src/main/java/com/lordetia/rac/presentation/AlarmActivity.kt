/*
 * A screen whose switch schedules or cancels the wake-up alarm at the picker's time, and the
 * broadcast receiver that starts the live stream when that alarm fires.
 */
package com.lordetia.rac.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import com.lordetia.rac.R
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.RacAlarmManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Picks the wake-up time and switches the alarm on or off.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AlarmActivity : Hilt_AlarmActivity(R.layout.activity_alarm) {
    @Inject
    lateinit var racAlarmManager: RacAlarmManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picker = findViewById<TimePicker>(R.id.time_picker)
        // The picker's time is read only when the switch changes, so a new time takes effect only
        // after switching off and on again.
        findViewById<CompoundButton>(R.id.alarm_switch).setOnCheckedChangeListener { _, isOn ->
            if (isOn) racAlarmManager.setAlarm(picker.hour, picker.minute) else racAlarmManager.cancelAlarm()
        }
    }
}

/**
 * The wake-up alarm: plays the live stream.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class AlarmReceiver : Hilt_AlarmReceiver() {
    @Inject
    lateinit var mediaManager: MediaManager

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects mediaManager here, so super must run before mediaManager is
        // used.
        super.onReceive(context, intent)
        // Returns at once; the stream URLs are fetched on MediaManager's own scope.
        mediaManager.playFromLive()
    }
}
