/*
 * Finds where known vocabulary phrases occur in a subtitle line and maps a phrase's type and
 * difficulty to display colours and labels.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.ui.graphics.Color
import com.galridor.android.data.api.PhraseMatch
import com.galridor.android.data.api.VideoPhrase
import kotlin.text.Regex
import kotlin.text.RegexOption

object PhraseHighlightService {
    fun findPhraseMatches(text: String, phrases: List<VideoPhrase>): List<PhraseMatch> {
        if (text.isEmpty() || phrases.isEmpty()) return emptyList()
        val matches = mutableListOf<PhraseMatch>()
        for (phrase in phrases) {
            if (phrase.originalPhrase.isEmpty()) continue
            // A phrase is only searched for when its stored sentence equals the whole text,
            // ignoring case.
            if (phrase.sentence.isNullOrEmpty() || !text.equals(phrase.sentence, ignoreCase = true)) continue
            val searchPhrase = phrase.originalPhrase.trimEnd(',', '.', '!', '?', ';', ':')
            val escapedPattern = Regex.escape(searchPhrase)
            // With word boundaries added, "give up!" becomes \bgive up\b. In "Don't give up now"
            // that matches characters 6 through 12, stored as start 6 and end 13.
            val pattern = "\\b$escapedPattern\\b"
            val regex = Regex(pattern, RegexOption.IGNORE_CASE)
            regex.findAll(text).forEach { m ->
                matches.add(PhraseMatch(m.range.first, m.range.last + 1, phrase, m.value))
            }
        }
        // 优先保留较长的匹配，丢弃与已保留匹配重叠的部分
        val longestFirst = matches.sortedWith(compareByDescending<PhraseMatch> { it.end - it.start }.thenBy { it.start })
        val nonOverlapping = mutableListOf<PhraseMatch>()
        for (match in longestFirst) {
            // Ranges are half-open, so spans that only touch are both kept. With [0,10) kept
            // first, [5,8) overlaps it and is dropped.
            val hasOverlap = nonOverlapping.any { match.end > it.start && match.start < it.end }
            if (!hasOverlap) nonOverlapping.add(match)
        }
        // Returns the kept matches in text order.
        return nonOverlapping.sortedBy { it.start }
    }

    /**
     * The type is lowercased before matching, and any unlisted type gets gray.
     */
    fun getUnderlineColorForPhraseType(phraseType: String): Color = when (phraseType.lowercase()) {
        "collocation" -> Color(0xFFFF9800).copy(alpha = 0.8f)
        "idiom" -> Color.Magenta.copy(alpha = 0.8f)
        "phrasal_verb" -> Color.Cyan.copy(alpha = 0.8f)
        "prepositional_phrase" -> Color(0xFF00BCD4).copy(alpha = 0.9f)
        else -> Color.Gray.copy(alpha = 0.8f)
    }

    fun getDisplayNameForPhraseType(phraseType: String): String = when (phraseType.lowercase()) {
        "collocation" -> "搭配"
        "idiom" -> "习语"
        "phrasal_verb" -> "动词短语"
        "prepositional_phrase" -> "介词短语"
        else -> "短语"
    }

    /**
     * Levels are uppercased before matching, and any level other than A1 to C2 gets gray.
     */
    fun getBorderColorForDifficulty(difficulty: String): Color = when (difficulty.uppercase()) {
        "A1", "A2" -> Color.Green
        "B1", "B2" -> Color.Yellow
        "C1", "C2" -> Color.Red
        else -> Color.Gray
    }
}
