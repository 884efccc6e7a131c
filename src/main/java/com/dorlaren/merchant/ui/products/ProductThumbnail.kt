package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorlaren.core.ui.RemoteThumbnail

@Composable
internal fun ProductThumbnail(thumbnailUrl: String?) {
    // Fixed 40 dp square; a null thumbnailUrl is passed as blank, which draws the placeholder.
    RemoteThumbnail(thumbnailUrl.orEmpty(), modifier = Modifier.size(40.dp))
}
