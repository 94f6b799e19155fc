/*
 * Shrinks the source by sampleSize, blurs the small copy with RenderScript and returns it still at
 * the reduced size, so the blur works on fewer pixels. Both radius and sampleSize go into the disk
 * cache key, so instances with different settings cache apart.
 */
package app.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class SampledBlurTransformation(
    val context: Context,
    val radius: Int,
    val sampleSize: Int,
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        val inWidth = toTransform.width
        val inHeight = toTransform.height
        // Integer division: a 1000x600 source with sampleSize 4 gives 250x150. sampleSize must be
        // positive, because 0 throws ArithmeticException.
        val scaledWidth: Int = inWidth / sampleSize
        val scaledHeight: Int = inHeight / sampleSize
        val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap
            .Config.ARGB_8888)
        val canvas= Canvas(bitmap)
        // With the canvas scaled, the full-size source can be drawn at the origin and still land
        // shrunk into the smaller bitmap.
        canvas.scale(1/sampleSize.toFloat(), 1/sampleSize.toFloat())
        val paint= Paint()
        paint.flags= Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, bitmap)
        val output = Allocation.createTyped(rs, input.type)
        val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        blur.setInput(input)
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        blur.setRadius(radius.toFloat())
        blur.forEach(output)
        output.copyTo(bitmap)
        input?.destroy()
        output?.destroy()
        blur?.destroy()
        rs.destroy()
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("app.blur.SampledBlurTransformation(radius=$radius, sampleSize=$sampleSize)".toByteArray(Key.CHARSET))
    }
}
