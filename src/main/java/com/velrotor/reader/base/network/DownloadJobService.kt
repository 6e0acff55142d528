/*
 * Runs a periodic JobScheduler job that downloads one file and, on success, writes a finished
 * message into the user_preferences file. The companion schedules and cancels the job under
 * JOB_ID; the system then calls onStartJob, which downloads on a new thread and reports back
 * through jobFinished.
 */
package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Downloads the newest issue once a day (setting auto_download_url) and leaves a message for the
 * main screen when it is done.
 */
class DownloadJobService : JobService() {

    /**
     * Returning true tells the system that work goes on in the thread; jobFinished then ends the
     * job and asks for a reschedule when the download failed.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Thread {
            val done = downloadNewestIssue(this)
            jobFinished(params, !done)
        }.start()
        return true
    }

    /**
     * Asks for the job to run again when the system stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        const val JOB_ID = 4711

        fun scheduleAutoDownloadJob(context: Context) {
            // One day is 86,400,000 ms; the job is persisted across reboots and runs on any
            // network.
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .build()
            // Scheduling under the same JOB_ID replaces a pending job instead of adding a second.
            scheduler(context).schedule(job)
        }

        fun cancelAutoDownloadJob(context: Context) {
            scheduler(context).cancel(JOB_ID)
        }

        private fun scheduler(context: Context) =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        /** Saves the newest issue as files/newest_issue; true when it was downloaded. */
        fun downloadNewestIssue(context: Context): Boolean {
            // optString gives "" when the setting is missing; URL("") then throws
            // MalformedURLException, an IOException, so the method returns false.
            val url = AppConfig.getConfig().settings.optString("auto_download_url")
            return try {
                URL(url).openStream().use { input ->
                    File(context.filesDir, "newest_issue").outputStream().use { input.copyTo(it) }
                }
                context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                    .putString("auto_download_finished_message", context.getString(R.string.auto_download_finished))
                    .apply()
                true
            } catch (e: IOException) {
                Logging.debug(DownloadJobService::class.java.simpleName, "Auto download failed: ${e.message}")
                false
            }
        }
    }
}
