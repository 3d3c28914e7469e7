/*
 * Composes the grammar analysis sheet only while showDialog is true, passing its inputs straight
 * through and merging the two callbacks into the sheet's one dismiss action.
 */
package com.galridor.android.ui.video.components

import androidx.compose.runtime.Composable
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.subtitle.GrammarAnalysisSheet

@Composable
fun GrammarAnalysisDialog(
    showDialog: Boolean,
    sentence: String,
    subtitleId: Int,
    existingAnalysis: String?,
    userPreferencesRepository: UserPreferencesRepository,
    onDismiss: () -> Unit,
    onClearData: () -> Unit
) {
    // When false, nothing is composed, so any state the sheet remembers is dropped.
    if (showDialog) {
        // On dismissal, onDismiss runs before onClearData, and the sheet receives only this
        // combined callback.
        GrammarAnalysisSheet(
            sentence = sentence,
            subtitleId = subtitleId,
            existingAnalysis = existingAnalysis,
            userPreferencesRepository = userPreferencesRepository,
            onDismiss = {
                onDismiss()
                onClearData()
            }
        )
    }
}
