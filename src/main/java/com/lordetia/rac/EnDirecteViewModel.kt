/*
 * Feeds the live screen. currentProgram asks the service for what is playing now and turns a
 * failure into an empty list. checkNotificationPermission requests the notification permission
 * through a launcher that the caller supplies.
 */
package com.lordetia.rac

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.inqbarna.rac.core.functional.Either
import com.lordetia.rac.domain.RacNetService
import com.lordetia.rac.domain.models.Program
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@HiltViewModel
class EnDirecteViewModel @Inject constructor(private val racNetService: RacNetService) : ViewModel() {
    /**
     * The programmes playing now, main station first; empty when the server fails.
     */
    val currentProgram: Flow<List<Program>> = flow {
        // Every new collector triggers a fresh request; the flow emits one value and then
        // completes.
        emit(
            when (val result = racNetService.getPlayingNow()) {
                is Either.Right -> result.value
                is Either.Left -> emptyList()
            }
        )
    }

    fun checkNotificationPermission(context: Context, launcher: ActivityResultLauncher<String>) {
        // Only Android 13 and later have a runtime notification permission, so the request is
        // launched only there and only while the permission is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
