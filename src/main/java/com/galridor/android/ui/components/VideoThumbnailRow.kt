/*
 * Video thumbnail pieces for rows and cards. VideoThumbnail layers a cropped remote image over a
 * dark placeholder and pins a DurationBadge to its bottom-right corner. VideoThumbnailRow puts a
 * fixed-size thumbnail beside a title and any number of detail lines.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** 缩略图右下角的时长标签 */
@Composable
fun DurationBadge(duration: String, modifier: Modifier = Modifier) {
    // The first padding sits outside the background and insets the badge from the thumbnail edge;
    // the second sits inside and pads the text within the dark pill.
    Text(
        text = duration,
        color = Color.White,
        fontSize = 12.sp,
        modifier = modifier
            .padding(6.dp)
            .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(4.dp))
            .padding(horizontal = 5.dp, vertical = 2.dp)
    )
}

/** 视频缩略图，右下角时长 */
@Composable
fun VideoThumbnail(thumbnailUrl: String?, duration: String?, title: String?, modifier: Modifier) {
    // The dark background stays visible while the image loads, when it fails, or when the URL is
    // null.
    Box(modifier = modifier.background(Color(0xFF1A1A1A))) {
        // matchParentSize fits the image to the Box without letting it set the Box's size, which
        // comes from the caller's modifier; Crop fills that area and cuts off the overflow.
        AsyncImage(
            model = thumbnailUrl,
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize()
        )
        // Drawn after the image so it sits on top; a null duration shows no badge.
        duration?.let { DurationBadge(it, Modifier.align(Alignment.BottomEnd)) }
    }
}

/**
 * 一行视频：左边缩略图（带时长），右边标题和若干行灰色说明（频道、播放量、发布时间）
 */
@Composable
fun VideoThumbnailRow(
    thumbnailUrl: String,
    duration: String,
    title: String,
    details: List<String>,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 160 by 90 dp is 16:9. duration is non-null here, so the badge always shows, even for an
        // empty string.
        VideoThumbnail(
            thumbnailUrl = thumbnailUrl,
            duration = duration,
            title = title,
            modifier = Modifier
                .width(160.dp)
                .height(90.dp)
                .clip(RoundedCornerShape(8.dp))
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // One line per entry, in list order; text that overflows is clipped, since no overflow
            // is set.
            details.forEach {
                Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}
