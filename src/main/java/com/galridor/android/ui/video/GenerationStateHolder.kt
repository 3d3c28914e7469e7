package com.galridor.android.ui.video

import androidx.compose.runtime.mutableStateOf

/**
 * Deja generation and content flags of the video detail screen; each property reads or writes a
 * Compose state, so changes recompose its readers.
 */
internal class GenerationStateHolder {
    private val isGeneratingDejaState = mutableStateOf(false)
    private val hasDejaSubtitlesState = mutableStateOf(false)
    private val hasTranslationsState = mutableStateOf(false)
    private val hasPhrasesState = mutableStateOf(false)

    var isGeneratingDeja: Boolean
        get() = isGeneratingDejaState.value
        set(value) { isGeneratingDejaState.value = value }

    var hasDejaSubtitles: Boolean
        get() = hasDejaSubtitlesState.value
        set(value) { hasDejaSubtitlesState.value = value }

    var hasTranslations: Boolean
        get() = hasTranslationsState.value
        set(value) { hasTranslationsState.value = value }

    var hasPhrases: Boolean
        get() = hasPhrasesState.value
        set(value) { hasPhrasesState.value = value }
}
