package launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user would (ApplicationWrapper, then UniverseActivity with the shipped
 * assets/config.json), prints what the screen shows and saves it as target/screen.png.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().visible().get()
        // Gives the pages a moment to load from the content server, when one runs.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        println("Application:  ${activity.application.javaClass.name}")
        println("Bottom bar:   " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        println("Checked item: " + (0 until menu.size()).map { menu.getItem(it) }.first { it.isChecked }.title)
        println("Shown:        " + activity.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName + " (" + it.tag + ")" })
        val view = activity.window.decorView
        try {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("Screen not saved (${e.javaClass.simpleName}: ${e.message}): native graphics may not be available on this machine")
        }
    }
}
