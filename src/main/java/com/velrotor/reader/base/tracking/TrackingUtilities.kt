package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.model.FullRSS

/**
 * Sends each tracking event to every added tracker.
 */
object TrackingUtilities {
    private val trackers = mutableListOf<Tracker>()

    /** Set once a tracker is added, so that interactions are only timed while tracking. */
    var engagementDurationHandler: EngagementDurationHandler? = null

    fun addTracker(tracker: Tracker) {
        if (tracker !in trackers) {
            trackers.add(tracker)
        }
        if (engagementDurationHandler == null) {
            engagementDurationHandler = EngagementDurationHandler()
        }
    }

    fun trackScreenOpening(name: String) = send("screen: $name")

    fun trackRSS(rss: FullRSS) = send("rss: ${rss.title} ${rss.url}")

    fun trackModuleAction(title: String?) = send("module action: ${title ?: ""}")

    private fun send(event: String) {
        trackers.forEach { it.track(event) }
    }
}
