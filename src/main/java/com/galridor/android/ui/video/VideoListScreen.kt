package com.galridor.android.ui.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galridor.android.data.model.Video
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.data.repository.VideoRepository
import com.galridor.android.ui.components.ConfirmDeleteDialog
import com.galridor.android.ui.components.RefreshableList
import com.galridor.android.ui.components.StudyScaffold
import com.galridor.android.ui.components.studyViewModel

/**
 * 我的音视频列表：缓存优先加载，下拉刷新，平台筛选与标题搜索，左滑确认删除，点击交给视频页打开
 */
@Composable
fun VideoListScreen(
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onVideoClick: (VideoItem) -> Unit,
    viewModel: VideoViewModel = studyViewModel { VideoViewModel(VideoRepository(userPreferencesRepository)) }
) {
    val videos by viewModel.videos.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    val selectedPlatform = remember { mutableStateOf("全部") }
    val showSearch = remember { mutableStateOf(false) }
    val searchText = remember { mutableStateOf("") }
    val videoToDelete = remember { mutableStateOf<VideoItem?>(null) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val selectedVideo = remember { mutableStateOf<VideoItem?>(null) }
    val showVideoDetail = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    val platforms = listOf("全部") + videos.map { it.platform }.distinct()
    val items = videos.map { it.toVideoItem() }.filter {
        (selectedPlatform.value == "全部" || it.platform == selectedPlatform.value) &&
            it.title.contains(searchText.value.trim(), ignoreCase = true)
    }

    // 点击卡片后交给视频页，再清掉选择
    LaunchedEffect(showVideoDetail.value) {
        val video = selectedVideo.value
        if (showVideoDetail.value && video != null) {
            onVideoClick(video)
            ClearVideoDetail(showVideoDetail, selectedVideo)()
        }
    }

    LaunchedEffect(errorMessage) {
        errorMessage?.let {
            showErrorSnackbar(snackbarHostState, it)
            ClearErrorAction(viewModel)()
        }
    }

    StudyScaffold(
        title = "音视频",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = ToggleSearch(showSearch, searchText)) { SearchIconContent(showSearch)() }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            if (showSearch.value) {
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = SearchTextChanged(searchText),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    placeholder = { Text("搜索标题") },
                    singleLine = true,
                    trailingIcon = {
                        IconButton(onClick = ClearSearchText(searchText)) {
                            Icon(Icons.Default.Close, contentDescription = "清除", tint = Color.White)
                        }
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Color(0xFF1DB954)
                    )
                )
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(
                    count = platforms.size,
                    contentType = PlatformContentTypeAt(NullPlatformContentType, platforms)
                ) { index -> PlatformItemContent(platforms, selectedPlatform)(this, index) }
            }
            RefreshableList(isRefreshing, { viewModel.refreshVideos() }, isLoading, items.size,
                key = VideoKeyAt(VideoIdKey, items),
                contentType = VideoContentTypeAt(NullVideoContentType, items),
                emptyText = "还没有视频"
            ) { index ->
                VideoItemContent(items, videoToDelete, showDeleteConfirmation, selectedVideo, showVideoDetail)(this, index)
            }
        }
    }

    ConfirmDeleteDialog(
        showDeleteConfirmation.value, "删除视频", videoToDelete.value?.title,
        onConfirm = ConfirmDeleteAction(videoToDelete, viewModel, showDeleteConfirmation),
        onDismiss = CancelDeleteAction(showDeleteConfirmation, videoToDelete)
    )
}

/** 接口数据转为列表项 */
internal fun Video.toVideoItem() = VideoItem(
    id = id.toString(),
    title = title,
    platform = platform,
    platformVideoId = videoId ?: "",
    duration = duration ?: "",
    thumbnailUrl = thumbnailUrl ?: "",
    channelName = channelName ?: "",
    uploadTime = createdAt ?: "",
    podcastEpisodeUuid = podcastEpisodeUuid,
    podcastSeriesName = podcastSeriesName,
    coverImageUrl = coverImageUrl
)
