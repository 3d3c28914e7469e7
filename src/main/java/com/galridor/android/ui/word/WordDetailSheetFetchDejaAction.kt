/*
 * Callable action that asks the view model for a Deja definition of the word in its context
 * sentence on a coroutine, then publishes the result through two Compose states.
 */
package com.galridor.android.ui.word

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WordDetailSheetFetchDejaAction(
    private val contextSentence: String?,
    private val coroutineScope: CoroutineScope,
    private val isLoadingDeja: MutableState<Boolean>,
    private val wordDetailViewModel: WordDetailViewModel,
    private val word: String,
    private val dejaDefinition: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Without a context sentence nothing happens, and the loading flag is left unchanged.
        if (contextSentence != null) {
            isLoadingDeja.value = true
            coroutineScope.launch {
                // Both outcomes clear the loading flag. On failure, the exception message is shown
                // in place of the definition.
                wordDetailViewModel.getDejaDefinition(word, contextSentence)
                    .onSuccess { definition ->
                        dejaDefinition.value = definition
                        isLoadingDeja.value = false
                    }
                    .onFailure { e ->
                        dejaDefinition.value = "获取释义失败: ${e.message}"
                        isLoadingDeja.value = false
                    }
            }
        }
    }
}
