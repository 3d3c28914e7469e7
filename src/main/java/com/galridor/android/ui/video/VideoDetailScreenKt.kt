package com.galridor.android.ui.video

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.data.api.VideoPhrase
import com.galridor.android.data.manager.CurrentSubtitleDisplayOption
import com.galridor.android.data.manager.ListeningModeHideOption
import com.galridor.android.ui.video.subtitle.Subtitle
import com.galridor.android.ui.word.WordReference
import kotlinx.coroutines.Job

// Small read and write helpers used by VideoDetailScreen for Compose state cells
// and for the fields of the sheet state holder.

private fun MutableState<Boolean>.readFlag(): Boolean = value
/**
 * Assigning value is what notifies Compose. Any composition that read this state is invalidated
 * and recomposes with the new value.
 */
private fun MutableState<Boolean>.writeFlag(value: Boolean) { this.value = value }
private fun MutableState<String>.readText(): String = value
private fun MutableState<Double>.readAmount(): Double = value
private fun MutableState<Double>.writeAmount(value: Double) { this.value = value }
private fun MutableState<Boolean>.readToggle(): Boolean = value
private fun MutableState<Boolean>.writeToggle(value: Boolean) { this.value = value }
fun MutableState<List<VideoPhrase>>.readPhrases(): List<VideoPhrase> = value
/**
 * These accessors only get and set properties on SheetStateHolder. Whether a change here causes
 * recomposition depends on how the holder stores its fields, not on these helpers.
 */
private fun SheetStateHolder.readShowWordDetail(): Boolean = showWordDetail
fun SheetStateHolder.writeShowWordDetail(value: Boolean) { showWordDetail = value }
private fun SheetStateHolder.readSelectedWord(): String = selectedWord
private fun SheetStateHolder.writeSelectedWord(value: String) { selectedWord = value }
private fun SheetStateHolder.readWordContextSentence(): String = wordContextSentence
private fun SheetStateHolder.writeWordContextSentence(value: String) { wordContextSentence = value }
private fun SheetStateHolder.readWordTranslation(): String = wordTranslation
fun SheetStateHolder.writeWordTranslation(value: String) { wordTranslation = value }
private fun SheetStateHolder.readWordPhonetic(): String = wordPhonetic
fun SheetStateHolder.writeWordPhonetic(value: String) { wordPhonetic = value }
private fun SheetStateHolder.readUkPhonetic(): String = ukPhonetic
fun SheetStateHolder.writeUkPhonetic(value: String) { ukPhonetic = value }
private fun SheetStateHolder.readUsPhonetic(): String = usPhonetic
fun SheetStateHolder.writeUsPhonetic(value: String) { usPhonetic = value }
private fun SheetStateHolder.readWordHasAudio(): Boolean = wordHasAudio
fun SheetStateHolder.writeWordHasAudio(value: Boolean) { wordHasAudio = value }
private fun SheetStateHolder.readWordIsFavorite(): Boolean = wordIsFavorite
fun SheetStateHolder.writeWordIsFavorite(value: Boolean) { wordIsFavorite = value }
private fun SheetStateHolder.readWordReferences(): List<WordReference> = wordReferences
fun SheetStateHolder.writeWordReferences(value: List<WordReference>) { wordReferences = value }
private fun SheetStateHolder.readIsLoadingWord(): Boolean = isLoadingWord
fun SheetStateHolder.writeIsLoadingWord(value: Boolean) { isLoadingWord = value }
private fun SheetStateHolder.readShowGrammarAnalysis(): Boolean = showGrammarAnalysis
private fun SheetStateHolder.writeShowGrammarAnalysis(value: Boolean) { showGrammarAnalysis = value }
private fun SheetStateHolder.readSelectedSentenceForGrammar(): String = selectedSentenceForGrammar
private fun SheetStateHolder.writeSelectedSentenceForGrammar(value: String) { selectedSentenceForGrammar = value }
private fun SheetStateHolder.readSelectedSubtitleId(): Int = selectedSubtitleId
private fun SheetStateHolder.writeSelectedSubtitleId(value: Int) { selectedSubtitleId = value }
private fun SheetStateHolder.readExistingGrammarAnalysis(): String = existingGrammarAnalysis
private fun SheetStateHolder.writeExistingGrammarAnalysis(value: String) { existingGrammarAnalysis = value }
private fun SheetStateHolder.readShowPhraseDetail(): Boolean = showPhraseDetail
private fun SheetStateHolder.writeShowPhraseDetail(value: Boolean) { showPhraseDetail = value }
private fun SheetStateHolder.readSelectedPhrase(): VideoPhrase? = selectedPhrase
private fun SheetStateHolder.writeSelectedPhrase(value: VideoPhrase?) { selectedPhrase = value }
private fun SheetStateHolder.readShowSettings(): Boolean = showSettings
private fun SheetStateHolder.writeShowSettings(value: Boolean) { showSettings = value }
private fun MutableState<Int>.readIntState(): Int = value
private fun MutableState<Int>.writeIntState(value: Int) { this.value = value }
fun MutableState<Int>.readIndex(): Int = value
fun MutableState<Int>.writeIndex(value: Int) { this.value = value }
fun MutableState<String>.writeText(value: String) { this.value = value }
/**
 * This only swaps the stored reference. A Job that is replaced or set to null is not cancelled
 * here and keeps running unless the caller cancels it first.
 */
fun MutableState<Job?>.setJob(value: Job?) { this.value = value }
private fun MutableState<Job?>.setJob2(value: Job?) { this.value = value }
fun MutableState<String>.writeTitle(value: String) { this.value = value }
private fun MutableState<Job?>.setJob3(value: Job?) { this.value = value }
/**
 * Setting null only drops the reference held in state. It does not destroy the WebView, so that
 * cleanup must happen before or alongside this write.
 */
private fun MutableState<WebView?>.writeWebView(value: WebView?) { this.value = value }
/**
 * Setting null only drops the reference held in state. It does not release the ExoPlayer, so that
 * must happen before or alongside this write, or the player keeps its resources.
 */
private fun MutableState<ExoPlayer?>.writePlayer(value: ExoPlayer?) { this.value = value }
fun MutableState<String>.writeLabel(value: String) { this.value = value }
fun MutableState<String>.writeMessage(value: String) { this.value = value }
/**
 * Only assigning a new Set notifies observers. Mutating the current set in place would leave
 * readers showing stale contents.
 */
fun MutableState<Set<Int>>.writeIdSet(value: Set<Int>) { this.value = value }
private fun MutableState<List<String>>.writeStringList(value: List<String>) { this.value = value }
fun MutableState<Set<String>>.writeStringSet(value: Set<String>) { this.value = value }
fun MutableState<Map<String, Int>>.writeCountMap(value: Map<String, Int>) { this.value = value }
/**
 * Reading value during composition subscribes the caller to later changes. Each State here is
 * read-only, so it can only be changed through the MutableState or flow that backs it.
 */
private fun State<Float>.readFloat(): Float = value
private fun State<ListeningModeHideOption>.readHideOption(): ListeningModeHideOption = value
private fun State<Boolean>.readEnabled(): Boolean = value
private fun State<Set<String>>.readTagSet(): Set<String> = value
private fun State<Set<String>>.readTagSet2(): Set<String> = value
private fun State<CurrentSubtitleDisplayOption>.readDisplayOption(): CurrentSubtitleDisplayOption = value
private fun State<Float>.readFloat2(): Float = value
private fun State<Boolean>.readEnabled2(): Boolean = value
private fun State<Boolean>.readEnabled3(): Boolean = value
/**
 * Pass a new list instance each time. Changing elements of the existing list would not notify
 * observers.
 */
fun MutableState<List<Subtitle>>.writeSubtitles(value: List<Subtitle>) { this.value = value }
private fun MutableState<String>.writeCaption(value: String) { this.value = value }
fun MutableState<List<VideoPhrase>>.writePhraseList(value: List<VideoPhrase>) { this.value = value }
