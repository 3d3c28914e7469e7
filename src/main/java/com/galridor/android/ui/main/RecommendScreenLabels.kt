/*
 * Provides ready-made composable slot content for the recommend screen: four white 20 dp icons for
 * management and search actions, plus a retry label. Callers pass these values wherever a matching
 * content lambda is expected.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object RecommendScreenLabels {

    /**
     * These lambdas capture no values, so one shared instance can be reused across recompositions.
     */
    internal val podcastManagementIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddBox,
            contentDescription = "播客管理",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * Accessibility services announce the contentDescription, and the two search icons differ only
     * in this text.
     */
    internal val podcastSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "播客搜索",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * This uses the same AddBox image as podcastManagementIcon, so only the contentDescription
     * tells the two apart.
     */
    internal val channelManagementIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddBox,
            contentDescription = "频道管理",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    internal val youTubeSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "YouTube搜索",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * The RowScope receiver limits this lambda to slots that provide that scope, and the Text has
     * no styling of its own.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }
}
