package dk.velrotor.article_teaser

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Both sides are divided by 4, keeping the aspect ratio; a 640x400 input gives 160x100.
        return Bitmap.createScaledBitmap(toTransform, toTransform.getWidth() / 4, toTransform.getHeight() / 4, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A constant key, so every blurred result shares one cache identity apart from the source.
        messageDigest.update("blur".toByteArray())
    }
}
