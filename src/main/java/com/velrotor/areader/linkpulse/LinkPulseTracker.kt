package com.velrotor.areader.linkpulse

import com.velrotor.reader.base.tracking.Tracker
import com.velrotor.reader.base.utils.Logging

/**
 * Tracker for the LinkPulse service. The service is not part of this build: each event is
 * written to the log.
 */
class LinkPulseTracker private constructor() : Tracker {
    override fun track(event: String) = Logging.debug(this, event)

    companion object {
        private val instance = LinkPulseTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
