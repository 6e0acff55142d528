/*
 * Checks that an intent built by WebActivity.createIntent opens WebActivity with the given title
 * as the activity title and the given url loaded in its web view.
 */
package com.velrotor.reader.ui

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun showsPageOfLinkWithItsTitle() {
        val url = "http://127.0.0.1/article.html"
        val intent = WebActivity.createIntent(ApplicationProvider.getApplicationContext(), url, "Article")
        // setup() takes the activity through create, start and resume before the checks.
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("Article", activity.title)
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
    }
}
