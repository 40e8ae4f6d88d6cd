// Stand-in for ExoPlayer's cast extension: the player of a cast device. No cast device is reachable
// here, so it plays nothing.
package com.google.android.exoplayer2.ext.cast

interface SessionAvailabilityListener {
    fun onCastSessionAvailable()
    fun onCastSessionUnavailable()
}

class CastPlayer {
    private var listener: SessionAvailabilityListener? = null

    /**
     * The listener is only stored, never called; ExoPlayer's CastPlayer calls it as cast sessions
     * start and end.
     */
    fun setSessionAvailabilityListener(listener: SessionAvailabilityListener?) {
        this.listener = listener
    }

    fun stop() {}

    fun release() {
        listener = null
    }
}
