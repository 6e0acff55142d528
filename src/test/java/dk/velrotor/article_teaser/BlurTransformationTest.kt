/*
 * Checks that BlurTransformation shrinks a 40 × 400 bitmap to 10 × 100, so the width uses the same
 * factor as the height.
 */
package dk.velrotor.article_teaser

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurTransformationTest {
    @Test
    fun scalesBothSidesByTheHeightsFactor() {
        // The old width divisor, 64, made this width zero.
        val source = BitmapResource(Bitmap.createBitmap(40, 400, Bitmap.Config.ARGB_8888), BitmapPoolAdapter())
        // BitmapPoolAdapter reuses no bitmaps, so the transformation allocates its result.
        val blurred = BlurTransformation().transform(ApplicationProvider.getApplicationContext(), source, 40, 400).get()
        // 400 / 100 gives a factor of 4, and 40 / 4 gives 10.
        assertEquals(listOf(10, 100), listOf(blurred.width, blurred.height))
    }
}
