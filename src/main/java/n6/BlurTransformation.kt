/*
 * A Glide transformation that copies the bitmap's pixels into an array and averages them along the
 * rows into a second array. It then averages along the columns back into the first array and
 * writes the result into a bitmap taken from Glide's pool. equals, hashCode and the disk cache key
 * all depend on the radius, so blurs with different radii are cached apart.
 */
package n6

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Blurs the bitmap with a box blur of [radius] pixels, one horizontal and one vertical pass. */
class BlurTransformation(context: Context, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Row pass: each of the height rows starts width pixels after the last one, and neighbours
        // are 1 apart. The result goes into the buffer.
        blurPass(pixels, buffer, width, height, 1, width)
        // Column pass with the roles swapped: each column is height pixels long, neighbours are
        // width apart, and it reads the buffer back into pixels.
        blurPass(buffer, pixels, height, width, width, 1)
        // The output keeps the source's size and ignores outWidth and outHeight.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Averages each pixel with its neighbours along lines of [length] pixels [step] apart. */
    private fun blurPass(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                for (k in -radius..radius) {
                    // Indices are clamped at the edges, so a border pixel is counted more than
                    // once. For example, with radius 2 at i = 0 the window reads positions 0, 0,
                    // 0, 1 and 2.
                    val p = src[start + (i + k).coerceIn(0, length - 1) * step]
                    a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
                }
                // Each channel sum is divided by the window size with integer division. For
                // example, radius 2 gives n = 5, and red values summing to 1022 become 204.
                val n = 2 * radius + 1
                dst[start + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("n6.BlurTransformation$radius".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius

    override fun hashCode() = "n6.BlurTransformation".hashCode() * 31 + radius
}
