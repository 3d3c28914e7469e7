/*
 * Lists podcast audio cached by PodcastCacheService with the total size, a delete button per file
 * and a clear-all action, each delete behind a confirmation dialog. The file list and total size
 * are read from the service once, on first composition, into remembered state. What the screen
 * shows changes only when that state is written by the objects handed it: the confirm actions, the
 * list content and the top-bar actions. A non-null string in showDeleteConfirmation opens the
 * single-delete dialog, and a flag opens the clear-all dialog; both go through one private
 * AlertDialog wrapper.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.services.CacheFileInfo
import com.galridor.android.services.PodcastCacheService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 播客存储：已缓存音频列表、删除单个、清空全部
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodcastCacheView(onDismiss: () -> Unit = EmptyDismissAction) {
    val context = LocalContext.current
    // Remembered so the same service object is reused across recompositions.
    val service = remember { PodcastCacheService.getInstance(context) }
    // These service reads run only on first composition; files added or removed elsewhere are not
    // seen until this state is written.
    val cachedFiles = remember { mutableStateOf(service.getAllCachedFiles()) }
    val totalCacheSize = remember { mutableStateOf(service.getCacheSize()) }
    val showDeleteConfirmation = remember { mutableStateOf<String?>(null) }
    val showClearAllConfirmation = remember { mutableStateOf(false) }
    // Remembered, so one actions object is kept for the screen's lifetime; it gets the file list
    // and the clear-all flag.
    val topAppBarActions = remember { TopAppBarActions(cachedFiles, showClearAllConfirmation) }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("播客缓存")
                        // Bytes are divided by 1024 twice and shown with one decimal: 5,242,880
                        // bytes shows as 5.0 MB. The decimal separator follows the default locale.
                        Text(
                            text = "共 ${"%.1f".format(totalCacheSize.value / 1024.0 / 1024.0)} MB",
                            fontSize = 12.sp,
                            color = Color.White.copy(alpha = 0.6f)
                        )
                    }
                },
                navigationIcon = { DismissButtonContent(onDismiss)() },
                actions = { with(topAppBarActions) { invoke() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black, titleContentColor = Color.White)
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The empty message depends only on the remembered list, not on the total size.
            if (cachedFiles.value.isEmpty()) {
                Text("暂无缓存的播客", color = Color.White.copy(alpha = 0.6f), modifier = Modifier.align(Alignment.Center))
            } else {
                CachedFilesListContent(cachedFiles, showDeleteConfirmation)()
            }
        }
    }

    // Confirm receives the service, the chosen target, and both the list and size states.
    if (showDeleteConfirmation.value != null) {
        PodcastCacheConfirmDialog(
            title = "删除缓存",
            text = "确定删除这个播客的缓存吗？",
            confirmLabel = "删除",
            onConfirm = ClearSelectedCacheAction(service, showDeleteConfirmation, cachedFiles, totalCacheSize),
            onDismiss = DismissDeleteConfirmationAction(showDeleteConfirmation)
        )
    }

    // Independent of the single-delete dialog; its confirm action gets the same service and states
    // plus its own flag.
    if (showClearAllConfirmation.value) {
        PodcastCacheConfirmDialog(
            title = "清空缓存",
            text = "确定删除所有缓存的播客音频吗？",
            confirmLabel = "全部删除",
            onConfirm = ClearAllCacheAction(service, cachedFiles, totalCacheSize, showClearAllConfirmation),
            onDismiss = DismissClearAllConfirmationAction(showClearAllConfirmation)
        )
    }
}

@Composable
private fun PodcastCacheConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // A back press or a tap outside calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel, color = Color.Red) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

@Composable
fun CachedFileItem(info: CacheFileInfo, onDelete: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left after the delete button, so long titles
        // wrap or ellipsize instead of pushing the button off.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = info.title, color = Color.White, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // cachedAt goes to Date(Long), so it is epoch milliseconds; a new SimpleDateFormat is
            // built on each composition of the row.
            Text(
                text = "${"%.1f".format(info.size / 1024.0 / 1024.0)} MB · " +
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(info.cachedAt)),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp
            )
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = "删除", tint = Color.White.copy(alpha = 0.7f))
        }
    }
}

/**
 * Button bodies of PodcastCacheView that capture no state.
 */
object PodcastCacheViewLabels {
    /** 关闭按钮内容 */
    internal val doneLabel: @Composable RowScope.() -> Unit = { Text("完成", color = Color(0xFF1DB954)) }

    /** 清空全部按钮内容 */
    internal val clearAllLabel: @Composable RowScope.() -> Unit = { Text("清空", color = Color.Red) }
}
