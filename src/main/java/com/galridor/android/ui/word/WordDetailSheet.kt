/*
 * Shows a modal bottom sheet for one word: its heading with optional pronunciation and favorite
 * buttons, phonetics and translation, an on-demand Deja definition, and the recent sentences that
 * link back into videos. All word data arrives as parameters, and taps leave through the
 * callbacks. The only state held here is the Deja loading flag and the fetched text. The button's
 * action from WordDetailSheetFetchDejaAction receives both of them, together with the scope,
 * viewModel, word and context sentence. While loading, a spinner stands in place of the
 * definition, and a non-empty result then shows in a study card.
 */
package com.galridor.android.ui.word

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.YouTubeUtils
import com.galridor.android.ui.components.FavoriteButton
import com.galridor.android.ui.components.studyCard

/**
 * 视频页长按单词后的底部弹层：单词、音标、释义、收藏、发音、按原句的 Deja 释义和最近出现的句子
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WordDetailSheet(
    word: String,
    translation: String?,
    phoneticSymbol: String?,
    ukPhonetic: String?,
    usPhonetic: String?,
    hasAudio: Boolean,
    isFavorite: Boolean,
    contextSentence: String?,
    recentSentences: List<WordReference>,
    viewModel: WordDetailViewModel,
    onDismiss: () -> Unit,
    onToggleFavorite: () -> Unit = NoOpToggleFavorite,
    onPlayPronunciation: () -> Unit = NoOpPlayPronunciation,
    onJumpToVideo: (WordReference) -> Unit = NoOpReferenceClick
) {
    // Coroutines launched in this scope are cancelled once the sheet leaves composition; the scope
    // is handed to the Deja action rather than used here.
    val scope = rememberCoroutineScope()
    // Both states are keyed on word, so opening the sheet for another word starts again with
    // loading off and no definition instead of showing the previous word's result.
    val isLoadingDeja = remember(word) { mutableStateOf(false) }
    val dejaDefinition = remember(word) { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF121212)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the word the remaining width, so the icon buttons stay at the
                // right edge.
                Text(text = word, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Without audio the speaker button is left out entirely rather than shown
                // disabled.
                if (hasAudio) {
                    IconButton(onClick = onPlayPronunciation) {
                        Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = "发音", tint = Color(0xFF1DB954))
                    }
                }
                FavoriteButton(isFavorite = isFavorite, onClick = onToggleFavorite)
            }
            // The phonetic line appears only when phoneticText returns non-null from the UK, US
            // and general phonetics.
            phoneticText(ukPhonetic, usPhonetic, phoneticSymbol)?.let {
                Text(text = it, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            }
            translation?.let {
                Text(text = it, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(top = 8.dp))
            }

            Spacer(modifier = Modifier.size(16.dp))
            // The button is disabled without a context sentence and while a fetch is in progress,
            // so a second tap cannot start another request for the same word.
            OutlinedButton(
                onClick = WordDetailSheetFetchDejaAction(contextSentence, scope, isLoadingDeja, viewModel, word, dejaDefinition),
                enabled = contextSentence != null && !isLoadingDeja.value,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF1DB954))
            ) { Text("Deja 释义") }
            // The spinner takes precedence: while loading, an earlier definition is hidden, and
            // the card shows only when loading is off and the text is non-empty.
            if (isLoadingDeja.value) {
                CircularProgressIndicator(modifier = Modifier.padding(8.dp).size(24.dp), color = Color(0xFF1DB954))
            } else if (dejaDefinition.value.isNotEmpty()) {
                Text(
                    text = dejaDefinition.value,
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp).studyCard()
                )
            }

            if (recentSentences.isNotEmpty()) {
                Text(
                    text = "最近出现",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
                )
                // Rows are emitted in list order with no key, and a tap anywhere in a row passes
                // that exact reference to onJumpToVideo.
                recentSentences.forEach { ref ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onJumpToVideo(ref) }
                            .padding(vertical = 8.dp)
                    ) {
                        Text(text = ref.highlightedContext, color = Color.White.copy(alpha = 0.9f), fontSize = 14.sp)
                        // The start time goes through toInt before formatting, so a fractional
                        // time such as 83.7 is truncated to 83.
                        Text(
                            text = "${ref.videoTitle} · ${YouTubeUtils.formatDuration(ref.startTime.toInt())}",
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 12.sp
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.size(24.dp))
        }
    }
}
