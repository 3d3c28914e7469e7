package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.ui.video.subtitle.Subtitle

internal class VideoDetailScreenSubtitleUpdate(
    private val subtitlesState: MutableState<List<Subtitle>>
) : (Subtitle) -> Unit {
    override fun invoke(updatedSubtitle: Subtitle) {
        // Assigns a new list instead of changing the old one, so state readers see the update. An
        // unknown id leaves every item unchanged.
        val subtitles = subtitlesState.value
        // Replace the subtitle with the same id, keep the rest as they are
        subtitlesState.value = subtitles.map { existing ->
            if (existing.id == updatedSubtitle.id) updatedSubtitle else existing
        }
    }
}
