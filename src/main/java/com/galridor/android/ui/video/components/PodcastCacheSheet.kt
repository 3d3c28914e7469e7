/*
 * Shows a bottom sheet for one podcast episode's offline cache. It turns the isCaching and
 * isCached flags into one of three states: downloading, cached or not cached. The status line and
 * the action button both follow that state, and each button only forwards its tap to onCache,
 * onCancel or onDelete. The caller owns the flags and the progress value and must recompose the
 * sheet as they change. Dismissing the sheet and tapping the bottom cancel button both call
 * onDismiss.
 */
package com.galridor.android.ui.video.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 播客缓存操作面板：未缓存时下载，下载中显示进度并可取消，已缓存时可删除
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodcastCacheSheet(
    audioTitle: String,
    audioUrl: String,
    episodeUuid: String,
    isCached: Boolean,
    isCaching: Boolean,
    cachingProgress: Double,
    onDismiss: () -> Unit,
    onCache: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF1A1A1A)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = audioTitle,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = when {
                    // isCaching is tested before isCached, so if both are true the sheet shows the
                    // download. cachingProgress is read as a fraction: 0.427 gives 42.7, which
                    // toInt truncates to 42%.
                    isCaching -> "下载中 ${(cachingProgress * 100).toInt()}%"
                    isCached -> "已缓存，可离线播放"
                    else -> "缓存后可离线播放"
                },
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp
            )
            when {
                isCaching -> {
                    // The bar gets the same fraction as a Float through a lambda, so a progress of
                    // 0.427 fills 42.7% of it.
                    LinearProgressIndicator(
                        progress = { cachingProgress.toFloat() },
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFF1DB954)
                    )
                    OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth(), content = PodcastCacheSheetLambdas.cancelDownloadButtonContent)
                }
                // Deleting the cache uses a translucent red container, set apart from the accent
                // color of the download button.
                isCached -> Button(
                    onClick = onDelete,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.8f)),
                    content = PodcastCacheSheetLambdas.deleteCacheButtonContent
                )
                else -> Button(
                    onClick = onCache,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954)),
                    content = PodcastCacheSheetLambdas.startDownloadButtonContent
                )
            }
            OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), content = PodcastCacheSheetLambdas.cancelButtonContent)
        }
    }
}
