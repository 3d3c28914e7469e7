/*
 * Shows a bottom sheet for one phrase found in the subtitles: its type, difficulty, meaning and
 * example sentence, with a favorite button in the title row. On opening, it asks phraseApiService
 * whether the phrase is already a favorite and stores the answer in isFavorite.
 * FavoriteToggleClick and FavoriteIconContent share that state and isToggling, so the icon follows
 * whatever the click handler writes. PhraseHighlightService supplies the label and colors for the
 * type and difficulty.
 */
package com.galridor.android.ui.video.subtitle

import android.util.Log
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 字幕中短语的详情弹层：短语、类型、难度、中文释义、原句，可收藏
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhraseDetailSheet(
    phrase: VideoPhrase,
    userPreferencesRepository: UserPreferencesRepository,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Both states are keyed on phrase.id, so showing a different phrase starts them again at false
    // before the check below runs.
    val isToggling = remember(phrase.id) { mutableStateOf(false) }
    val isFavorite = remember(phrase.id) { mutableStateOf(false) }

    // 打开时读取当前收藏状态
    LaunchedEffect(phrase.id) {
        // Ids of zero or less skip the check, and isFavorite stays false. A change of phrase.id
        // cancels a running check and starts a new one.
        if (phrase.id > 0) {
            try {
                // Only a null token stops the request here; an empty one is still sent.
                val token = userPreferencesRepository.getAccessToken() ?: return@LaunchedEffect
                val response = ApiConfig.phraseApiService.checkPhraseExtractionFavorite("Token $token", phrase.id)
                // Retrofit gives a null body for non-2xx replies, which leaves isFavorite as it
                // was. Exceptions are only logged, so the sheet still opens normally.
                response.body()?.let { isFavorite.value = it.isFavorite }
            } catch (e: Exception) {
                Log.e("PhraseDetailSheet", "❌ 读取收藏状态失败", e)
            }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF121212)) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = phrase.originalPhrase,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = FavoriteToggleClick(phrase, scope, isToggling, userPreferencesRepository, isFavorite)) {
                    FavoriteIconContent(isToggling, isFavorite).Show()
                }
            }
            // The title shows originalPhrase, and this second line appears only when phraseText
            // differs from it.
            if (phrase.phraseText != phrase.originalPhrase) {
                Text(text = phrase.phraseText, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            }
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = PhraseHighlightService.getDisplayNameForPhraseType(phrase.phraseType),
                    color = PhraseHighlightService.getUnderlineColorForPhraseType(phrase.phraseType),
                    fontSize = 12.sp
                )
                Text(
                    text = phrase.difficulty,
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .border(1.dp, PhraseHighlightService.getBorderColorForDifficulty(phrase.difficulty), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp)
                )
            }
            phrase.chineseMeaning?.let {
                Text(text = it, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(top = 12.dp))
            }
            (phrase.sentence ?: phrase.exampleSentence)?.let {
                // The subtitle sentence wins over exampleSentence; when both are null, nothing is
                // shown.
                Text(text = it, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
            }
            Spacer(modifier = Modifier.size(24.dp))
        }
    }
}
