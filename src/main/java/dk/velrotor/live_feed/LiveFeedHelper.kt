package dk.velrotor.live_feed

import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.Logging

/**
 * Logs the live feed page that is shown and, when asked to, reports its position to the listener.
 */
class LiveFeedHelper(private val listener: Listener, private val authenticateManager: AuthenticateManager) {

    interface Listener {
        fun onPositionChanged(position: Int)
    }

    fun requestData(
        rss: FullRSS,
        position: Int,
        fromNotification: Boolean,
        validated: Boolean,
        source: String,
        rssList: List<FullRSS>,
        notifyListener: Boolean
    ) {
        Logging.debug(this, "$source item ${position + 1}/${rssList.size}: ${rss.title}" +
            (if (fromNotification) " (notification)" else "") + (if (validated) " (validated)" else ""))
        if (notifyListener) {
            listener.onPositionChanged(position)
        }
    }

    /** Like requestData, for signed-in users only: nothing is reported when the user is not valid. */
    suspend fun requestDataAsync(
        rss: FullRSS,
        position: Int,
        fromNotification: Boolean,
        source: String,
        rssList: List<FullRSS>,
        notifyListener: Boolean
    ) {
        if (authenticateManager.validateUser()) {
            requestData(rss, position, fromNotification, true, source, rssList, notifyListener)
        } else {
            Logging.debug(this, "$source item ${position + 1}: user not validated")
        }
    }
}
