package com.velrotor.reader.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object ApplicationUtility {
    /** Starts the app with this package id, or shows its store page when it is not installed. */
    fun openExternalApplication(activity: Activity, applicationId: String) {
        val launch = activity.packageManager.getLaunchIntentForPackage(applicationId)
        if (launch != null) {
            activity.startActivity(launch)
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$applicationId")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$applicationId"))
            )
        }
    }
}
