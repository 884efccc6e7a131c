package com.dorlaren.core.ui

import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.dorlaren.core.theme.dorlarenColors
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val BYTES_PER_PIXEL = 4

private const val IMAGE_CACHE_BYTES = 8 * 1024 * 1024

/**
 * Decoded-image cache: a process-wide LRU of decoded [ImageBitmap]s, sized by pixel bytes, so a
 * thumbnail that scrolls back into composition is not downloaded and decoded again.
 */
private val imageCache = object : LruCache<String, ImageBitmap>(IMAGE_CACHE_BYTES) {
    // Counted in the same unit as IMAGE_CACHE_BYTES, assuming four bytes per pixel. A 512 × 512
    // image costs 1,048,576 bytes, so eight fit in the 8,388,608-byte budget.
    override fun sizeOf(key: String, value: ImageBitmap): Int =
        value.width * value.height * BYTES_PER_PIXEL
}

/** Fetch + decode off the main thread, at most once per URL while it stays cached. */
private suspend fun fetchImage(url: String): ImageBitmap? {
    // A cache hit returns without switching to the IO dispatcher.
    imageCache.get(url)?.let { return it }
    return withContext(Dispatchers.IO) {
        // Any network or decode failure becomes null, so the caller moves on to the next URL.
        runCatching {
            URL(url).openStream().use { stream ->
                BitmapFactory.decodeStream(stream)?.asImageBitmap()
            }
        }.getOrNull()
    }?.also { decoded -> imageCache.put(url, decoded) }
}

/**
 * Loads the image at [url] (or, if that fails, at [fallbackUrl]) and draws it filling
 * [modifier]'s bounds with [scale]. Until an image arrives, or if none can be loaded, a box filled
 * with [color] (the theme's skeleton color when null) is drawn instead.
 */
@Composable
fun RemoteThumbnail(
    url: String,
    modifier: Modifier = Modifier,
    fallbackUrl: String? = null,
    color: Color? = null,
    scale: ContentScale = ContentScale.Crop,
) {
    // Keyed on both URLs, so a new address resets to the placeholder instead of keeping the old
    // image.
    var image by remember(url, fallbackUrl) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url, fallbackUrl) {
        // The primary URL first, then the fallback; the first one that decodes wins.
        image = listOf(url, fallbackUrl)
            .filter { !it.isNullOrBlank() }
            .firstNotNullOfOrNull { candidate -> fetchImage(checkNotNull(candidate)) }
    }
    when {
        image != null -> {
            Image(
                bitmap = checkNotNull(image),
                contentDescription = null,
                modifier = modifier.fillMaxSize(),
                contentScale = scale,
            )
        }
        else -> Box(
            modifier.fillMaxSize().background(color ?: MaterialTheme.dorlarenColors.skeletonBase),
        )
    }
}
