/*
 * Chooses between deleting a key phrase by its text and adding it with its sentence context, based
 * on the current isAdded value. Either path gets a callback that updates the shared isAdded and
 * isSaving states, and this class never writes those flags itself.
 */
package com.galridor.android.ui.video.components

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.KeyPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope

// Removes the phrase if it is already saved, otherwise saves it.
internal class KeyPhraseSaveAction(
    private val phrase: KeyPhrase,
    private val repository: UserPreferencesRepository,
    private val sentence: String,
    private val subtitleId: Int?,
    private val isAdded: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isAdded.value) {
            deletePhraseByText(
                phrase,
                repository,
                DeletePhraseResultCallback(isAdded, isSaving)
            )
        } else {
            // Only this path uses sentence and subtitleId, and subtitleId may be null.
            addPhraseFromGrammar(
                phrase,
                sentence,
                subtitleId,
                repository,
                AddPhraseResultCallback(isAdded, isSaving)
            )
        }
    }
}
