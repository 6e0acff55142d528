package dk.ixleto.reader

import com.velrotor.reader.base.tracking.Tracker
import com.velrotor.reader.base.utils.Logging

/**
 * The app's own analytics tracker. The analytics service is not part of this build: each event
 * is written to the log.
 */
class AppTracker private constructor() : Tracker {
    override fun track(event: String) = Logging.debug(this, event)

    companion object {
        private val instance = AppTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
