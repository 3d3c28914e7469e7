/*
 * Writes a finished translation into the matching subtitle and clears the translating flag.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.ui.video.subtitle.Subtitle

internal class TranslationSuccessCallback(
    private val subtitlesState: MutableState<List<Subtitle>>,
    private val subtitle: Subtitle,
    private val isTranslatingListeningModeState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(translation: String) {
        val subtitles = subtitlesState.value
        // A fresh list is assigned in which only entries whose id equals subtitle.id get the
        // translation; with no match the content stays the same.
        subtitlesState.value = subtitles.map { existing ->
            if (existing.id == subtitle.id) existing.copy(translation = translation) else existing
        }
        isTranslatingListeningModeState.value = false
    }
}
