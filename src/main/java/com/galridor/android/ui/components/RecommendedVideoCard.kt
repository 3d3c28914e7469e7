/*
 * Full-width clickable card for a recommended video. A 16:9 rounded thumbnail from VideoThumbnail
 * sits above the channel avatar, the title and one meta line. Missing fields are dropped rather
 * than shown as blanks.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.RecommendedVideo

/**
 * 推荐视频卡片：16:9 缩略图（右下角时长），标题，频道头像、频道名、播放量和发布时间
 */
@Composable
fun RecommendedVideoCard(
    video: RecommendedVideo,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the padding around the card is also part of the touch
    // target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // aspectRatio derives the height from the full width, and the clip applied after it rounds
        // the image corners.
        VideoThumbnail(
            thumbnailUrl = video.thumbnailUrl,
            duration = video.duration,
            title = video.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RoundAvatar(video.channelThumbnail, video.channelName, 36.dp)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A null title shows as empty text, limited to two lines with an ellipsis.
                Text(
                    text = video.title ?: "",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Null parts are dropped before joining: the formatted view count falls back to
                // the raw count, and publishedTime falls back to getPublishedTimeAgo(). With
                // channel "A", no formatted count, viewCount 1200 and publishedTime "2 days ago",
                // the line reads "A · 1200 · 2 days ago".
                Text(
                    text = listOfNotNull(
                        video.channelName,
                        video.formattedViewCount ?: video.viewCount,
                        video.publishedTime ?: video.getPublishedTimeAgo()
                    ).joinToString(" · "),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
