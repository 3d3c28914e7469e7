/*
 * Holds the sheet and dialog state of the video detail screen, covering word detail, grammar
 * analysis, phrase detail and settings, in Compose mutable states, so readers recompose on writes.
 * Each var property forwards reads and writes to its backing state, so a property and any public
 * …State field always hold the same value. The class has no methods, so showing a sheet, filling
 * its fields and clearing them afterwards all happen through these setters.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.mutableStateOf

import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.ui.word.WordReference

typealias SheetStateHolder = VideoDetailSheetState

class VideoDetailSheetState {
    /**
     * Public as a MutableState, like the word lookup fields below, so callers can use either the
     * state object or the showWordDetail property.
     */
    val showWordDetailState = mutableStateOf(false)
    private val selectedWordState = mutableStateOf("")
    private val wordContextSentenceState = mutableStateOf("")
    /**
     * Nullable lookup fields start as null, which keeps "no value" distinct from an empty string.
     */
    val wordTranslationState = mutableStateOf<String?>(null)
    val wordPhoneticState = mutableStateOf<String?>(null)
    val ukPhoneticState = mutableStateOf<String?>(null)
    val usPhoneticState = mutableStateOf<String?>(null)
    val wordHasAudioState = mutableStateOf(false)
    val wordIsFavoriteState = mutableStateOf(false)
    /**
     * Starts as an empty list, so readers can iterate it before any references are set.
     */
    val wordReferencesState = mutableStateOf<List<WordReference>>(emptyList())
    /**
     * This is the only loading flag in the class, and it starts false.
     */
    val isLoadingWordState = mutableStateOf(false)
    /**
     * Grammar, phrase and settings states are private, so callers reach them only through their
     * properties.
     */
    private val showGrammarAnalysisState = mutableStateOf(false)
    private val selectedSentenceForGrammarState = mutableStateOf("")
    /**
     * Defaults to 0 until a subtitle is chosen for grammar analysis.
     */
    private val selectedSubtitleIdState = mutableStateOf(0)
    private val existingGrammarAnalysisState = mutableStateOf<String?>(null)
    private val showPhraseDetailState = mutableStateOf(false)
    /**
     * Stays null until a phrase is selected, so readers of selectedPhrase must handle null.
     */
    private val selectedPhraseState = mutableStateOf<VideoPhrase?>(null)
    private val showSettingsState = mutableStateOf(false)

    var showWordDetail: Boolean
        get() = showWordDetailState.value
        set(value) { showWordDetailState.value = value }

    var selectedWord: String
        get() = selectedWordState.value
        set(value) { selectedWordState.value = value }

    var wordContextSentence: String
        get() = wordContextSentenceState.value
        set(value) { wordContextSentenceState.value = value }

    var wordTranslation: String?
        get() = wordTranslationState.value
        set(value) { wordTranslationState.value = value }

    var wordPhonetic: String?
        get() = wordPhoneticState.value
        set(value) { wordPhoneticState.value = value }

    var ukPhonetic: String?
        get() = ukPhoneticState.value
        set(value) { ukPhoneticState.value = value }

    var usPhonetic: String?
        get() = usPhoneticState.value
        set(value) { usPhoneticState.value = value }

    var wordHasAudio: Boolean
        get() = wordHasAudioState.value
        set(value) { wordHasAudioState.value = value }

    var wordIsFavorite: Boolean
        get() = wordIsFavoriteState.value
        set(value) { wordIsFavoriteState.value = value }

    var wordReferences: List<WordReference>
        get() = wordReferencesState.value
        set(value) { wordReferencesState.value = value }

    var isLoadingWord: Boolean
        get() = isLoadingWordState.value
        set(value) { isLoadingWordState.value = value }

    var showGrammarAnalysis: Boolean
        get() = showGrammarAnalysisState.value
        set(value) { showGrammarAnalysisState.value = value }

    var selectedSentenceForGrammar: String
        get() = selectedSentenceForGrammarState.value
        set(value) { selectedSentenceForGrammarState.value = value }

    var selectedSubtitleId: Int
        get() = selectedSubtitleIdState.value
        set(value) { selectedSubtitleIdState.value = value }

    var existingGrammarAnalysis: String?
        get() = existingGrammarAnalysisState.value
        set(value) { existingGrammarAnalysisState.value = value }

    var showPhraseDetail: Boolean
        get() = showPhraseDetailState.value
        set(value) { showPhraseDetailState.value = value }

    var selectedPhrase: VideoPhrase?
        get() = selectedPhraseState.value
        set(value) { selectedPhraseState.value = value }

    var showSettings: Boolean
        get() = showSettingsState.value
        set(value) { showSettingsState.value = value }
}
