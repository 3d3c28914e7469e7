/*
 * Supplies ready-made Compose content for buttons. Three lambdas put an icon, an 8 dp gap and a
 * label in a row, for cancelling a download, deleting the cache and starting a download; the
 * fourth shows only a text label. Each is a RowScope extension, so it can be passed directly as a
 * button's content slot.
 */
package com.galridor.android.ui.video.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is stored as a val on this object, so every call site gets the same instance. The
 * icons have a null contentDescription, so screen readers rely on the text label beside them.
 */
object PodcastCacheSheetLambdas {

/**
 * 取消下载按钮内容
 */
internal val cancelDownloadButtonContent: @Composable RowScope.() -> Unit = {Icon(imageVector = Icons.Default.Close,
                contentDescription = null)
            Spacer(modifier = Modifier.width(8 .dp))
            Text("取消下载")}

/**
 * 删除缓存按钮内容
 */
internal val deleteCacheButtonContent: @Composable RowScope.() -> Unit = {Icon(imageVector = Icons.Default.Delete,
                contentDescription = null)
            Spacer(modifier = Modifier.width(8 .dp))
            Text("删除缓存")}

/**
 * 开始下载按钮内容
 */
internal val startDownloadButtonContent: @Composable RowScope.() -> Unit = {Icon(imageVector = Icons.Default.Download,
                contentDescription = null)
            Spacer(modifier = Modifier.width(8 .dp))
            Text("开始下载")}

/**
 * 取消按钮内容
 */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {Text("取消")}
}
