/*
 * Renders a sentence card through AnkiCardFrame. The front is the sentence, and the back is a lazy
 * list of the sentence, an optional translation and an optional video-source row. The video row
 * uses the card's phraseSentence when it has one, or else a PhraseSentence built from the card's
 * own videoId and startTime.
 */
package com.galridor.android.ui.anki

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.data.model.PhraseSentence

/**
 * 长句卡片视图：正面是句子，背面是句子、翻译和视频来源
 */
@Composable
fun AnkiSentenceCardView(
    card: AnkiCard,
    showBack: Boolean,
    onFlip: () -> Unit,
    onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Falls back to wordText when contentText is null.
    val text = card.contentText ?: card.wordText
    // 视频来源：优先 phraseSentence，否则用卡片自己的 videoId/startTime
    val source = card.phraseSentence ?: card.videoId?.let {
        // The built sentence has no video title, so the video row below falls back to the "视频"
        // label.
        PhraseSentence(text, card.wordTranslation, null, null, it, null, null, null, null, null, null, card.startTime)
    }

    AnkiCardFrame(
        card, showBack, onFlip, modifier,
        front = { Text(text = text, fontSize = 22.sp, lineHeight = 30.sp, fontWeight = FontWeight.SemiBold, color = Color.White) }
    ) {
        item { Text(text = text, fontSize = 20.sp, lineHeight = 28.sp, color = Color.White) }
        (card.phraseSentence?.translation ?: card.wordTranslation)?.let { translation ->
            item { Text(text = translation, fontSize = 16.sp, color = Color.Green) }
        }
        // A card with neither phraseSentence nor videoId gets no video row.
        source?.let { sentence ->
            item {
                with(PhraseCardBackVideoItem(sentence, onVideoClick, sentence.videoTitle ?: "视频")) { invoke() }
            }
        }
    }
}
