/*
 * Supplies the phrase-highlight section of a lazy settings list: five items for a header, a
 * toggle, a difficulty picker, a type picker and a row of two action buttons. The toggle and
 * pickers, and both buttons, are handed the same settingsManager.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galridor.android.data.manager.SettingsManager

/**
 * Returns a lambda instead of adding items directly, so nothing is emitted until a caller invokes
 * it inside a LazyListScope. The State holders are passed through without reading their value
 * here.
 */
internal fun phraseHighlightLazyContent(
    showPhraseHighlight: State<Boolean>,
    settingsManager: SettingsManager,
    allDifficulties: List<String>,
    difficulties: State<Set<String>>,
    phraseTypeOptions: List<Pair<String, String>>,
    types: State<Set<String>>
): LazyListScope.() -> Unit = {

    item { PhraseHighlightSettingsHeader() }
    item {
        PhraseHighlightToggleItem(showPhraseHighlight, settingsManager)
    }
    item {
        PhraseHighlightDifficultyItem(allDifficulties, difficulties, settingsManager)
    }
    item {
        // The argument order differs from the difficulty item: settingsManager comes before the
        // types state.
        PhraseHighlightTypeItem(phraseTypeOptions, settingsManager, types)
    }
    item {
        // Both buttons use weight(1f), so they split the width left after the 12dp gap. In a 360dp
        // row, each gets (360 − 12) / 2 = 174dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Green action: tinted background with full-strength green content
            Button(
                onClick = { phraseHighlightSelectAll(settingsManager) },
                modifier = Modifier.weight(1f).height(44.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1DB954).copy(alpha = 0.15f),
                    contentColor = Color(0xFF1DB954)
                )
            ) {
                PhraseHighlightSelectAllLabel()
            }
            // Red action: tinted background with full-strength red content
            Button(
                onClick = { phraseHighlightClearAll(settingsManager) },
                modifier = Modifier.weight(1f).height(44.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Red.copy(alpha = 0.15f),
                    contentColor = Color.Red
                )
            ) {
                PhraseHighlightClearAllLabel()
            }
        }
    }
}
