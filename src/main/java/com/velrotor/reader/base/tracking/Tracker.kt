package com.velrotor.reader.base.tracking

/**
 * An analytics service that receives the app's tracking events.
 */
interface Tracker {
    fun track(event: String)
}
