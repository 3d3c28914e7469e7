/*
 * Shared building blocks for the study list screens: a black scaffold with back navigation and a
 * snackbar host, a pull-to-refresh list, a delete dialog, an error effect and row styling. Errors
 * reach the user only when ErrorSnackbarEffect is given the same SnackbarHostState that
 * StudyScaffold uses. A caller that shows errors must therefore create that state itself rather
 * than rely on the scaffold's default, which nothing outside can reach. The ViewModel helper ties
 * construction to the ViewModelStore, so constructor arguments matter only the first time for a
 * given key.
 */
package com.galridor.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galridor.android.data.api.YouTubeUtils

/**
 * 学习页（单词、短语、句子、音视频）共用的框架：黑底，带返回按钮的顶栏和提示条
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StudyScaffold(
    title: String,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips for right-to-left layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black, titleContentColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Black,
        content = content
    )
}

/**
 * 可下拉刷新的列表：首次加载时转圈，列表为空时显示提示，否则逐项显示
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RefreshableList(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    isLoading: Boolean,
    count: Int,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    emptyText: String,
    modifier: Modifier = Modifier,
    itemContent: @Composable LazyItemScope.(Int) -> Unit
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = modifier.fillMaxSize()) {
        // Branch order matters: a refresh or load with items already present keeps showing the
        // list, and the spinner appears only while loading with nothing to show. Not loading and
        // empty gives the empty text.
        when {
            isLoading && count == 0 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF1DB954))
            }
            count == 0 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(emptyText, color = Color.White.copy(alpha = 0.6f))
            }
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // key must give a distinct value for each index, since LazyColumn throws on
                // duplicate keys; stable keys let rows keep their state when items are inserted or
                // removed.
                items(count = count, key = key, contentType = contentType, itemContent = itemContent)
            }
        }
    }
}

/** 按构造参数创建的 ViewModel（同一页面内只创建一次） */
@Composable
internal inline fun <reified VM : ViewModel> studyViewModel(key: String? = null, noinline create: () -> VM): VM =
    viewModel(key = key, factory = viewModelFactory { initializer { create() } })

/** 删除前的确认对话框，show 为 false 时不显示 */
@Composable
internal fun ConfirmDeleteDialog(show: Boolean, title: String, name: String?, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    if (!show) return
    // Neither button closes the dialog on its own; the caller's onConfirm and onDismiss must turn
    // show off. A null name appears as empty quotes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text("确定要删除「${name ?: ""}」吗？") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("删除", color = Color.Red) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 错误信息出现时弹出提示条，显示后清除 */
@Composable
internal fun ErrorSnackbarEffect(errorMessage: String?, snackbarHostState: SnackbarHostState, onShown: () -> Unit) {
    // Keyed on the message: a new message cancels a snackbar still waiting and starts over, so
    // onShown runs only for the message whose snackbar finished. The same text arriving twice in a
    // row triggers only once unless it passes through null in between.
    LaunchedEffect(errorMessage) {
        errorMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so onShown runs
            // after it has left the screen.
            snackbarHostState.showSnackbar(it)
            onShown()
        }
    }
}

/** 收藏按钮：已收藏为绿色实心 */
@Composable
internal fun FavoriteButton(isFavorite: Boolean, onClick: () -> Unit) {
    // Icon, description and tint all follow isFavorite, so screen readers announce the action the
    // tap will take.
    IconButton(onClick = onClick) {
        Icon(
            imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = if (isFavorite) "取消收藏" else "收藏",
            tint = if (isFavorite) Color(0xFF1DB954) else Color.White.copy(alpha = 0.8f)
        )
    }
}

/** 出现记录的一行：开始时间和句子，点击跳到视频的该时间 */
@Composable
internal fun TimedLine(startTime: Double, text: String, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp)) {
        // startTime is truncated to whole seconds before formatting, so 65.9 becomes 65; the fixed
        // 48 dp width keeps the sentences aligned in one column.
        Text(
            text = YouTubeUtils.formatDuration(startTime.toInt()),
            color = Color(0xFF1DB954),
            fontSize = 12.sp,
            modifier = Modifier.width(48.dp)
        )
        Text(text = text, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp)
    }
}

/** 卡片底色 */
internal fun Modifier.studyCard(): Modifier =
    fillMaxWidth().background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp)).padding(12.dp)

/** 列表行：黑底（左滑时盖住删除背景），可点击 */
internal fun Modifier.studyRow(onClick: () -> Unit): Modifier =
    fillMaxWidth().background(Color.Black).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)
