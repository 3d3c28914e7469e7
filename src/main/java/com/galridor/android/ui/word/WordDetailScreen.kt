/*
 * Builds the word detail page from a Word and a WordDetailViewModel. A local copy of the word
 * feeds the header and the favorite icon, while the view model's reference flows feed the
 * statistics and the list. References are loaded whenever the word text changes, then grouped by
 * video title for the list.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.model.VideoInfo
import com.galridor.android.data.model.Word
import com.galridor.android.ui.components.StudyScaffold

/**
 * 单词详情页：头部与发音、收藏、统计、按视频分组的出现记录
 */
@Composable
fun WordDetailScreen(
    word: Word,
    onBack: () -> Unit,
    onVideoClick: (VideoInfo, Double) -> Unit = NoOpVideoClick,
    viewModel: WordDetailViewModel = viewModel()
) {
    // The copy is reset whenever a different Word is passed in. It is the state that
    // FavoriteToggleAction, FavoriteIcon and the header item share.
    val wordState = remember(word) { mutableStateOf(word) }
    val references = viewModel.wordReferences.collectAsState()
    val isLoadingReferences = viewModel.isLoadingReferences.collectAsState()

    LaunchedEffect(word.text) { viewModel.loadWordReferences(word.text) }

    // Groups are keyed by title, while the count below uses video ids. Two videos with the same
    // title therefore form one group but count as 2 videos.
    val groupedReferences = references.value.groupBy { it.videoTitle }
        .mapValues { it.value.sortedWith(VideoReferenceGroupComparator()) }
    val uniqueVideoCount = references.value.map { it.subtitle.video.id }.toSet().size

    StudyScaffold(
        title = "单词详情",
        onBack = onBack,
        actions = { IconButton(onClick = FavoriteToggleAction(viewModel, wordState)) { FavoriteIcon(wordState)() } }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        ) {
            item { WordHeaderItem(wordState, viewModel)(this) }
            item { StatisticsItem(uniqueVideoCount, references)(this) }
            item { ReferenceListItem(isLoadingReferences, references, groupedReferences, onVideoClick)(this) }
        }
    }
}
