/*
 * Draws circular channel avatars with Coil. One piece is a clickable 64dp-wide tile with a 56dp
 * avatar above a one-line name; the other is the bare round avatar, which the tile and other
 * screens use.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.galridor.android.data.model.Channel

/**
 * 订阅频道头像：圆形头像，下方一行频道名
 */
@Composable
fun ChannelAvatar(
    channel: Channel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The fixed 64dp width bounds the name, so longer names are cut to one centred, ellipsized
    // line.
    Column(
        modifier = modifier
            .width(64.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        RoundAvatar(channel.thumbnailUrl, channel.name, 56.dp)
        Text(
            text = channel.name,
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}

/** 圆形头像（加载前为深灰圆） */
@Composable
fun RoundAvatar(url: String?, description: String?, size: Dp) {
    // The clip is applied before the background, so the dark fill is round too and shows wherever
    // the image has not drawn. Crop fills the circle without letterboxing.
    AsyncImage(
        model = url,
        contentDescription = description,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Color(0xFF2A2A2A))
    )
}
