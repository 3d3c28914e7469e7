/*
 * Shows one phrase in detail: an info card, a stats card, an occurrences header, then one
 * expandable group per video, with a favorite toggle in the top bar. All data comes from a
 * PhraseDetailViewModel that studyViewModel obtains under the key "phrase_<id>", so each phrase id
 * gets its own instance. The screen collects the view model's phrase, extractions, isLoading and
 * errorMessage flows. FetchPhraseDetailAction loads the data both on first entry and from the
 * retry button. Each list item is built as a small callable object and then invoked with the
 * item's scope.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.Phrase
import com.galridor.android.data.model.PhraseExtraction
import com.galridor.android.data.model.PhraseVideoInfo
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.components.StudyScaffold
import com.galridor.android.ui.components.studyViewModel
import com.galridor.android.ui.components.TimedLine
import com.galridor.android.ui.components.studyCard

/**
 * 短语详情页：短语信息、统计、按视频分组的出现记录；顶栏收藏
 */
@Composable
fun PhraseDetailScreen(
    phrase: Phrase,
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onVideoClick: (PhraseVideoInfo, Double) -> Unit,
    viewModel: PhraseDetailViewModel = studyViewModel("phrase_${phrase.id}") { PhraseDetailViewModel(phrase, userPreferencesRepository) }
) {
    // Kept as a State object rather than a delegated value, because FavoriteIconContent takes the
    // State itself.
    val currentPhrase = viewModel.phrase.collectAsState()
    val extractions by viewModel.extractions.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // The effect is keyed on the view model, so it runs once per instance. Recomposition does not
    // refetch; only a different instance, such as one for another phrase id, does.
    LaunchedEffect(viewModel) { FetchPhraseDetailAction(viewModel)() }

    StudyScaffold(
        title = "短语详情",
        onBack = onBack,
        actions = { IconButton(onClick = FavoriteToggleAction(viewModel)) { FavoriteIconContent(currentPhrase)() } }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The item object is constructed and then immediately invoked with the LazyItemScope,
            // written as this.
            item { PhraseInfoCardItem(viewModel)(this) }
            item { PhraseStatsCardItem(viewModel)(this) }
            // Inside the Column, this@item still refers to the LazyItemScope, not the ColumnScope,
            // because the item takes a LazyItemScope.
            item { Column { PhraseOccurrencesItem(viewModel)(this@item) } }
            when {
                // The spinner appears only while the first load is running and nothing is listed
                // yet. A reload with extractions already present keeps the list and shows no
                // spinner.
                isLoading && extractions.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color(0xFF1DB954))
                    }
                }
                // Checked only when the first case fails, so a loading state with an empty list
                // takes precedence over an error. When neither case matches, no status row is
                // added.
                errorMessage != null -> item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        // errorMessage is a delegated property, so it cannot be smart-cast after
                        // the null check above; the elvis operator satisfies the type.
                        Text(errorMessage ?: "", color = Color.White.copy(alpha = 0.7f))
                        TextButton(onClick = FetchPhraseDetailAction(viewModel)) { Text("重试") }
                    }
                }
            }
            // Each group item is keyed by its video title. LazyColumn requires unique keys, so two
            // groups with the same title would fail.
            viewModel.getGroupedExtractions().forEach { (videoTitle, group) ->
                item(key = videoTitle) {
                    // Occurrences are ordered by start time using
                    // PhraseExtractionStartTimeComparator before the group is built.
                    VideoGroupItem(videoTitle, group.sortedWith(PhraseExtractionStartTimeComparator()), onVideoClick)(this)
                }
            }
        }
    }
}

/**
 * 短语信息卡片：短语、释义、例句，类型与难度标签
 */
@Composable
fun PhraseInfoCard(viewModel: PhraseDetailViewModel) {
    // This card collects the phrase flow itself, so a change to the phrase recomposes the card
    // even though the view model reference stays the same.
    val phrase by viewModel.phrase.collectAsState()
    // getDifficultyInfo returns a pair, unpacked here as the display name first and the color
    // second.
    val (difficultyName, difficultyColor) = viewModel.getDifficultyInfo()
    Column(modifier = Modifier.studyCard()) {
        Text(text = phrase.text, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // A null meaning or example omits that line. An empty string still renders an empty Text
        // with its top padding.
        phrase.meaning?.let { Text(text = it, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp)) }
        phrase.example?.let {
            Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
        }
        Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PhraseTypeLabel(viewModel)()
            DifficultyLabel(difficultyColor, difficultyName)()
        }
    }
}

/**
 * 短语统计卡片：出现次数、视频数、添加日期、最近出现日期
 */
@Composable
fun PhraseStatsCard(viewModel: PhraseDetailViewModel) {
    val extractions by viewModel.extractions.collectAsState()
    Column(
        modifier = Modifier.studyCard(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Counts come from the extractions loaded so far, so the first two rows show 0 until the
        // fetch returns. Each row gives the label weight 1f, which pushes the value to the right
        // edge.
        listOf(
            "出现次数" to "${extractions.size}",
            "视频数" to "${viewModel.getUniqueVideoCount()}",
            "添加日期" to viewModel.formatCreatedAt(),
            "最近出现" to viewModel.formatLastSeenAt()
        ).forEach { (label, value) ->
            Row {
                Text(text = label, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text(text = value, color = Color.White, fontSize = 14.sp)
            }
        }
    }
}

/**
 * 一个视频里的出现记录，可展开收起；点击一条跳到视频的该时间
 */
@Composable
fun PhraseVideoGroupView(
    videoTitle: String?,
    extractions: List<PhraseExtraction>,
    onVideoClick: (PhraseVideoInfo, Double) -> Unit
) {
    // Starts expanded. A plain remember inside a lazy list is lost when the item scrolls out of
    // composition, so a collapsed group is expanded again when it returns.
    val expanded = remember { mutableStateOf(true) }
    Column(modifier = Modifier.studyCard()) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = ExpandToggleAction(expanded)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = videoTitle ?: "未知视频",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f)
            )
            ExtractionCountLabel(extractions)()
            Icon(
                imageVector = if (expanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded.value) "收起" else "展开",
                tint = Color.White.copy(alpha = 0.7f)
            )
        }
        if (expanded.value) {
            // Lines are shown in start-time order. Tapping a line passes that extraction's own
            // video and start time to onVideoClick.
            extractions.sortedWith(PhraseExtractionStartTimeComparator()).forEach { extraction ->
                TimedLine(extraction.startTime, extraction.sentence) { onVideoClick(extraction.video, extraction.startTime) }
            }
        }
    }
}

/** 难度颜色名转为颜色 */
fun getDifficultyColor(colorName: String): Color = when (colorName) {
    "green" -> Color(0xFF1DB954)
    "orange" -> Color(0xFFFFA726)
    "red" -> Color(0xFFE53935)
    else -> Color.Gray
}
