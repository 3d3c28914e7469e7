/*
 * Picks the Anki card layout for a card: a user word gets the word view, content text gets the
 * sentence or phrase view by length, and otherwise wordText chooses between word and sentence
 * views.
 */
package com.galridor.android.ui.anki

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galridor.android.data.model.AnkiCard

@Composable
fun AnkiCardView(
    card: AnkiCard,
    showBack: Boolean,
    onFlip: () -> Unit,
    modifier: Modifier = Modifier,
    onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)? = null
) {
    // Branch order matters: userWord wins over contentText, so a card with both renders as a word
    // card.
    when {
        // 1. Personal vocabulary
        card.userWord != null -> AnkiWordCardView(card, showBack, onFlip, onVideoClick, modifier)
        // 2. Saved content phrase/sentence (has contentText)
        card.contentText != null -> {
            if (isLongSentence(card.contentText)) {
                AnkiSentenceCardView(card, showBack, onFlip, onVideoClick, modifier)
            } else {
                AnkiPhraseCardView(card, showBack, onFlip, onVideoClick, modifier)
            }
        }
        // 3. Fallback: wordText with length check
        card.wordText.isEmpty() -> AnkiWordCardView(card, showBack, onFlip, onVideoClick, modifier)
        else -> {
            if (isLongSentence(card.wordText)) {
                AnkiSentenceCardView(card, showBack, onFlip, onVideoClick, modifier)
            } else {
                AnkiWordCardView(card, showBack, onFlip, onVideoClick, modifier)
            }
        }
    }
}

private fun isLongSentence(text: String): Boolean {
    // Empty pieces from leading whitespace are dropped; CJK text without spaces counts as one
    // word, leaving only the length rules.
    val wordCount = text.split("\\s+".toRegex()).filter { it.isNotEmpty() }.size
    val endsWithPunctuation = text.endsWith(".") || text.endsWith("\u3002") ||
        text.endsWith("?") || text.endsWith("\uff1f") ||
        text.endsWith("!") || text.endsWith("\uff01")
    // Example: "Where is the train station today?" has 6 words and 33 characters ending in "?", so
    // it is long.
    return (text.length > 30 && endsWithPunctuation) || wordCount > 6 || text.length > 40
}
