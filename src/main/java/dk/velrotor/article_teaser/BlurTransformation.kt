package dk.velrotor.article_teaser

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Width is divided by 64 and height by 4; a 640x400 input gives 10x100. A source narrower
        // than 64 or shorter than 4 pixels yields a zero dimension.
        val bitmap = Bitmap.createScaledBitmap(toTransform, toTransform.getWidth() / 64, toTransform.getHeight() / 4, true)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // A constant key, so every blurred result shares one cache identity apart from the source.
        messageDigest.update("blur".toByteArray())
    }
}
