/*
 * Lists the user's words from WordViewModel with tabs for all words or only favorites,
 * pull-to-refresh and a favorite toggle on each row. The tab flag drives fetching: every change
 * reruns fetchWords with it, and the refresh action and the empty-list text follow it too. Picking
 * a row swaps the whole screen for WordDetailScreen until its back action clears the selection.
 * Errors from the view model surface as a snackbar and are cleared afterwards.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.VideoInfo
import com.galridor.android.data.model.Word
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.data.repository.WordRepository
import com.galridor.android.ui.components.ErrorSnackbarEffect
import com.galridor.android.ui.components.FavoriteButton
import com.galridor.android.ui.components.RefreshableList
import com.galridor.android.ui.components.StudyScaffold
import com.galridor.android.ui.components.studyViewModel
import com.galridor.android.ui.components.studyRow

/**
 * 我的单词：全部/收藏切换、下拉刷新、收藏切换，点击进入单词详情页
 */
@Composable
fun WordListScreen(
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onVideoClick: (VideoInfo, Double) -> Unit = NoOpVideoClick,
    viewModel: WordViewModel = studyViewModel { WordViewModel(WordRepository(userPreferencesRepository)) }
) {
    val words = viewModel.words.collectAsState().value
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    var showFavoritesOnly by remember { mutableStateOf(false) }
    var selectedWord by remember { mutableStateOf<Word?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the tab flag, this runs once on entry and again on each switch. It sits above the
    // early return, so it stays in composition while a word's detail is open, and returning to the
    // list does not fetch again.
    LaunchedEffect(showFavoritesOnly) { viewModel.fetchWords(showFavoritesOnly) }
    ErrorSnackbarEffect(errorMessage, snackbarHostState) { viewModel.clearError() }

    // The early return leaves the scaffold and list uncomposed while a word is selected; the
    // remembered tab flag survives, so Back lands on the same tab.
    selectedWord?.let { word ->
        WordDetailScreen(word = word, onBack = { selectedWord = null }, onVideoClick = onVideoClick)
        return
    }

    StudyScaffold(title = "单词", onBack = onBack, snackbarHostState = snackbarHostState) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Index 1 is the favorites tab and 0 is all words, matching the order of the two Tab
            // calls below.
            TabRow(
                selectedTabIndex = if (showFavoritesOnly) 1 else 0,
                containerColor = Color.Black,
                contentColor = Color(0xFF1DB954)
            ) {
                Tab(selected = !showFavoritesOnly, onClick = { showFavoritesOnly = false }, text = { Text("全部") })
                Tab(selected = showFavoritesOnly, onClick = { showFavoritesOnly = true }, text = { Text("收藏") })
            }
            // The first four arguments are the refresh state, the refresh action, initial loading
            // and the item count; rows are keyed by word id so they keep their identity when the
            // list reloads.
            RefreshableList(isRefreshing, { viewModel.refreshWords(showFavoritesOnly) }, isLoading, words.size,
                key = { words[it].id },
                contentType = { null },
                emptyText = if (showFavoritesOnly) "还没有收藏的单词" else "还没有单词"
            ) { index ->
                val word = words[index]
                // Favorites are toggled by the word's text, not by its id.
                WordRow(
                    word = word,
                    onClick = { selectedWord = word },
                    onToggleFavorite = { viewModel.toggleFavorite(word.text) }
                )
            }
        }
    }
}

@Composable
private fun WordRow(word: Word, onClick: () -> Unit, onToggleFavorite: () -> Unit) {
    Row(modifier = Modifier.studyRow(onClick), verticalAlignment = Alignment.CenterVertically) {
        // The US phonetic is preferred over the general one, and the line is skipped when both are
        // null; the translation is cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = word.text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            (word.usPhonetic ?: word.phonetic)?.let {
                Text(text = it, color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
            }
            word.translation?.let {
                Text(text = it, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        FavoriteButton(isFavorite = word.isFavorite, onClick = onToggleFavorite)
    }
}
