package dk.velrotor.news_modules

import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UniverseActivityTest {

    @Test
    fun bottomBarIsBuiltFromConfig() {
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        assertEquals(listOf("Kiosk", "Web", "Live", "Log in", "More"), titles)
        assertTrue(menu.getItem(0).isChecked)
    }
}
