package com.galridor.android.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The unchecked casts turn the ComposableLambda returned by composableLambdaInstance into plain
 * composable function types.
 */
@Suppress("UNCHECKED_CAST")
object RecommendScreenLabels {

    /**
     * These lambdas capture no values, so one shared instance can be reused across recompositions.
     * Passing false leaves it untracked. Each numeric key must stay unique among these lambdas.
     */
    internal val podcastManagementIcon: @Composable () -> Unit = composableLambdaInstance(1166279915, false, @Composable {
        // contentDescription is the label accessibility services read out for the icon.
        Icon(
            imageVector = Icons.Default.AddBox,
            contentDescription = "播客管理",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as @Composable () -> Unit

    internal val podcastSearchIcon: @Composable () -> Unit = composableLambdaInstance(1943394402, false, @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "播客搜索",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as @Composable () -> Unit

    internal val channelManagementIcon: @Composable () -> Unit = composableLambdaInstance(1244984628, false, @Composable {
        Icon(
            imageVector = Icons.Default.AddBox,
            contentDescription = "频道管理",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as @Composable () -> Unit

    internal val youTubeSearchIcon: @Composable () -> Unit = composableLambdaInstance(1929591403, false, @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "YouTube搜索",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as @Composable () -> Unit

    /**
     * The RowScope receiver lets this fit a RowScope content slot. The scope itself is unused.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(-2127120410, false, @Composable { _: RowScope ->
        Text(text = "重试")
    }) as @Composable RowScope.() -> Unit
}
