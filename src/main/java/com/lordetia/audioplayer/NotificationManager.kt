/*
 * Registers the low-importance player notification channel with the system when Hilt first builds
 * this singleton. Notifications must use CHANNEL_ID to appear in that channel.
 */
package com.lordetia.audioplayer

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import com.lordetia.rac.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates the player's notification channel when built.
 */
@Singleton
class NotificationManager @Inject constructor(@ApplicationContext context: Context) {
    init {
        // Notification channels exist only from Android O onward, so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(android.app.NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), android.app.NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    companion object {
        const val CHANNEL_ID = "player"
    }
}
