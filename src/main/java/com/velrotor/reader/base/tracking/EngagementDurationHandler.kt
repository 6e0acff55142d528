package com.velrotor.reader.base.tracking

import android.os.SystemClock

/**
 * Remembers when the user last interacted with the app.
 */
class EngagementDurationHandler {
    var lastInteraction: Long = SystemClock.elapsedRealtime()
        private set

    fun resetEngagementTimer() {
        lastInteraction = SystemClock.elapsedRealtime()
    }
}
