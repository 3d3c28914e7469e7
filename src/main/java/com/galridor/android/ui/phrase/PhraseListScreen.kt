/*
 * Lists the user's phrases from PhraseViewModel, with a favorites-only filter toggle,
 * pull-to-refresh, favorite buttons and delete with confirmation. Choosing a phrase does not
 * navigate away: this composable renders PhraseDetailScreen in place of the list until that
 * screen's back callback clears selectedPhrase. Deleting takes two steps. A row records
 * phraseToDelete and raises showDeleteConfirmation, then the dialog either runs DeletePhraseAction
 * or CancelDeleteAction. Phrases are mapped to PhraseItem rows, with string ids and empty strings
 * for missing text.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.Phrase
import com.galridor.android.data.model.PhraseVideoInfo
import com.galridor.android.data.repository.PhraseRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.components.ConfirmDeleteDialog
import com.galridor.android.ui.components.ErrorSnackbarEffect
import com.galridor.android.ui.components.FavoriteButton
import com.galridor.android.ui.components.RefreshableList
import com.galridor.android.ui.components.StudyScaffold
import com.galridor.android.ui.components.studyViewModel
import com.galridor.android.ui.components.studyRow

/**
 * 我的短语：默认只看收藏，可切到全部；下拉刷新、收藏、左滑确认删除，点击进入短语详情页
 */
@Composable
fun PhraseListScreen(
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onVideoClick: (PhraseVideoInfo, Double) -> Unit,
    viewModel: PhraseViewModel = studyViewModel { PhraseViewModel(PhraseRepository(userPreferencesRepository)) }
) {
    // phrases and showFavoritesOnly are kept as State objects, because they are passed whole to
    // PhraseItemContent and FilterToggleContent.
    val phrases = viewModel.phrases.collectAsState()
    val showFavoritesOnly = viewModel.showFavoritesOnly.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // This pair is shared by the row content, which fills it in, and by the dialog actions, which
    // read and reset it.
    val phraseToDelete = remember { mutableStateOf<PhraseItem?>(null) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    // Uses plain remember, so the open detail survives recomposition but not recreation of the
    // activity.
    var selectedPhrase by remember { mutableStateOf<Phrase?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Called before the early return, so it stays in the composition both while the list is shown
    // and while a detail screen is shown.
    ErrorSnackbarEffect(errorMessage, snackbarHostState, ClearErrorAction(viewModel))

    // When a phrase is selected, only the detail screen is composed and the function returns. The
    // list scaffold and the delete dialog leave the composition until selectedPhrase is cleared.
    selectedPhrase?.let { phrase ->
        PhraseDetailScreen(phrase, userPreferencesRepository, onBack = { selectedPhrase = null }, onVideoClick = onVideoClick)
        return
    }

    // The id becomes a String here, so code that needs it as a number has to parse it back. A null
    // meaning or example becomes an empty string, which PhraseRow treats as absent.
    val items = phrases.value.map {
        PhraseItem(it.id.toString(), it.text, it.meaning ?: "", it.example ?: "", it.videoCount, it.isFavorite)
    }

    StudyScaffold(
        title = "短语",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = { TextButton(onClick = ToggleFilterAction(viewModel)) { FilterToggleContent(showFavoritesOnly) } }
    ) { paddingValues ->
        RefreshableList(isRefreshing, { viewModel.refreshPhrases() }, isLoading, items.size,
            key = ItemsKeyAccessor(PhraseItemKey, items),
            contentType = ItemsContentTypeAccessor(ItemsNullContentType, items),
            emptyText = if (showFavoritesOnly.value) "还没有收藏的短语" else "还没有短语",
            modifier = Modifier.padding(paddingValues)
        ) { index ->
            PhraseItemContent(items, index, phraseToDelete, showDeleteConfirmation, { selectedPhrase = it }, phrases, viewModel)
        }
    }

    // The dialog is always composed and shown or hidden by showDeleteConfirmation. Its message
    // text is read from phraseToDelete, which may be null.
    ConfirmDeleteDialog(
        showDeleteConfirmation.value, "删除短语", phraseToDelete.value?.text,
        onConfirm = DeletePhraseAction(phraseToDelete, viewModel, showDeleteConfirmation),
        onDismiss = CancelDeleteAction(showDeleteConfirmation, phraseToDelete)
    )
}

/**
 * 短语行：短语、释义、例句、视频数和收藏按钮
 */
@Composable
fun PhraseRow(phraseItem: PhraseItem, onClick: () -> Unit, onToggleFavorite: () -> Unit) {
    Row(modifier = Modifier.studyRow(onClick), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = phraseItem.text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // Meaning and example lines are skipped when empty, so a phrase without them shows
            // only its text and its video count.
            if (phraseItem.meaning.isNotEmpty()) {
                Text(text = phraseItem.meaning, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            }
            if (phraseItem.example.isNotEmpty()) {
                // The example is clipped to one line with an ellipsis, which keeps rows roughly
                // the same height.
                Text(
                    text = phraseItem.example,
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Text(text = "${phraseItem.videoCount} 个视频", color = Color(0xFF1DB954), fontSize = 11.sp)
        }
        // The row's onClick and the favorite button's onClick are separate callbacks, so a tap on
        // the button does not open the detail screen.
        FavoriteButton(isFavorite = phraseItem.isFavorite, onClick = onToggleFavorite)
    }
}

/**
 * 左滑删除时露出的红色背景
 */
@Composable
fun PhraseDeleteBackground() {
    // Drawn under a row while it is swiped. The icon is aligned to the end side, which is the side
    // uncovered by a leftward swipe.
    Box(Modifier.fillMaxSize().background(Color.Red).padding(horizontal = 20.dp), contentAlignment = Alignment.CenterEnd) {
        Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = Color.White)
    }
}
