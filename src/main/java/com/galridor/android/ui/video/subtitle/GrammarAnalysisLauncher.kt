/*
 * When called, launches a coroutine in the given scope that requests grammar analysis of one
 * sentence and subtitle id, reporting progress, result and error only through the three Compose
 * states it was given.
 */
package com.galridor.android.ui.video.subtitle

import com.galridor.android.data.repository.SubtitleRepository
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.launch

/**
 * 语法分析请求启动器
 */
internal class GrammarAnalysisLauncher(
    private val sentence: String,
    private val subtitleId: Int,
    private val isAnalyzing: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val grammarAnalysis: androidx.compose.runtime.MutableState<String?>,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val scope: kotlinx.coroutines.CoroutineScope
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            isAnalyzing.value = true
            // Clears a stale error so it is not shown while the new request runs.
            errorMessage.value = null

            val subtitleRepository = SubtitleRepository(userPreferencesRepository)
            val result = subtitleRepository.analyzeGrammar(sentence, subtitleId)

            result.onSuccess {
                grammarAnalysis.value = it
                isAnalyzing.value = false
            }.onFailure {
                // Falls back to a fixed message when the exception has none; an earlier analysis
                // result stays in place.
                errorMessage.value = it.message ?: "语法分析失败"
                isAnalyzing.value = false
            }
        }
    }
}
