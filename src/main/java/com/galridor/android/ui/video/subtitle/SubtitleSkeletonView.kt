/*
 * Draws a placeholder list while subtitles load: eight fixed rows in a LazyColumn with scrolling
 * turned off, each built by a shared item lambda. SkeletonTextLine draws one rounded, translucent
 * bar of a given width.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 字幕加载中的骨架屏
 */
@Composable
fun SubtitleSkeletonView(modifier: Modifier = Modifier) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        userScrollEnabled = false
    ) {
        items(8, itemContent = SubtitleSkeletonViewLambdas.skeletonLineItem)
    }
}

/**
 * 骨架屏中的一行占位条
 */
@Composable
fun SkeletonTextLine(widthFraction: Float, modifier: Modifier = Modifier) {
    // clip comes before background so the fill is drawn inside the rounded shape. widthFraction is
    // a share of the parent width, so 0.6f gives a bar 60% as wide.
    Box(
        modifier = modifier
            .fillMaxWidth(widthFraction)
            .height(16.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(Color.White.copy(alpha = 0.15f))
    )
}
