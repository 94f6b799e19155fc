/*
 * Blurs each bitmap Glide passes through it with RenderScript's intrinsic blur at a fixed radius.
 * It returns a new ARGB_8888 bitmap the size of the source, and outWidth and outHeight go unused.
 * The disk cache key is one constant string, so every instance shares cached results.
 */
package app.blur

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class BlurTransformation(
    val context: Context,
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, toTransform)
            val output = Allocation.createTyped(rs, input.type)
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
                setInput(input)
                // 25 is the largest radius ScriptIntrinsicBlur accepts.
                setRadius(25f)
                forEach(output)
            }

            val outputBitmap = Bitmap.createBitmap(
                toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888
            )
            output.copyTo(outputBitmap)
            return outputBitmap
        } finally {
            // Runs even when a call above throws, so the RenderScript context is released either
            // way.
            rs.destroy()
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("BlurTransformation".toByteArray(Key.CHARSET))
    }
}
