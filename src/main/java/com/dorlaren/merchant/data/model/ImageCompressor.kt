/*
 * compress hands the URI to decodeSampled, encodes the result as JPEG and recycles the bitmap.
 * decodeSampled opens the URI twice, reading bounds first, then decoding with a power-of-two
 * sample size, and scales exactly if a side still exceeds the limit.
 */
package com.dorlaren.merchant.data.model

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/**
 * Compresses an image at a content URI into a JPEG byte array, downscaled so that
 * neither side exceeds MAX_DIMENSION_PX.
 */
object ImageCompressor {

    private const val MAX_DIMENSION_PX = 1600
    private const val JPEG_QUALITY = 85

    fun compress(contentResolver: ContentResolver, uri: Uri): ByteArray? {
        val sampled = decodeSampled(contentResolver, uri) ?: return null
        try {
            val out = ByteArrayOutputStream()
            sampled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            return out.toByteArray()
        } finally {
            // Recycled even if compress throws, since the bitmap is never returned to the caller.
            sampled.recycle()
        }
    }

    private fun decodeSampled(contentResolver: ContentResolver, uri: Uri): Bitmap? {
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode always yields null; only the stream itself is checked here.
        val boundsStream = contentResolver.openInputStream(uri) ?: return null
        boundsStream.use { BitmapFactory.decodeStream(it, null, boundsOptions) }

        val (width, height) = boundsOptions.outWidth to boundsOptions.outHeight
        var sampleSize = 1
        // Doubles while halving again would still leave a side at least 1600; e.g. 5000x3000 stops
        // at 2 (5000/4=1250), decoding about 2500x1500.
        while (width / (sampleSize * 2) >= MAX_DIMENSION_PX || height / (sampleSize * 2) >= MAX_DIMENSION_PX) {
            sampleSize *= 2
        }

        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, decodeOptions)
        } ?: return null

        val w = bitmap.width
        val h = bitmap.height
        if (w <= MAX_DIMENSION_PX && h <= MAX_DIMENSION_PX) return bitmap

        // Scales the longer side to exactly 1600: 2500x1500 gives ratio 0.64, yielding 1600x960.
        val ratio = MAX_DIMENSION_PX.toFloat() / maxOf(w, h)
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (w * ratio).toInt(),
            (h * ratio).toInt(),
            true,
        )
        // createScaledBitmap can return the same instance, so only a distinct source is recycled.
        if (scaled != bitmap) bitmap.recycle()
        return scaled
    }
}
