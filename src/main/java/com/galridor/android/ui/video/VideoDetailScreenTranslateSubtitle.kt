/*
 * Translates one subtitle by handing ListeningModeCallbacks.translateSubtitle three callbacks
 * built over the screen's states: one marks the start, one stores the result and one records an
 * error, with the translating flag shared by all three.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.Subtitle

internal suspend fun videoDetailScreenTranslateSubtitle(
    subtitle: Subtitle,
    repository: UserPreferencesRepository,
    isTranslatingListeningModeState: MutableState<Boolean>,
    translationErrorState: MutableState<String?>,
    subtitlesState: MutableState<List<Subtitle>>
) {
    // The same subtitle goes both to the translation call and to the success callback, whose id
    // picks which list entry receives the text.
    ListeningModeCallbacks.translateSubtitle(
        subtitle,
        repository,
        TranslationStartCallback(
            isTranslatingListeningModeState = isTranslatingListeningModeState,
            translationErrorState = translationErrorState
        ),
        TranslationSuccessCallback(
            subtitlesState = subtitlesState,
            subtitle = subtitle,
            isTranslatingListeningModeState = isTranslatingListeningModeState
        ),
        TranslationErrorCallback(
            translationErrorState = translationErrorState,
            isTranslatingListeningModeState = isTranslatingListeningModeState
        )
    )
}
