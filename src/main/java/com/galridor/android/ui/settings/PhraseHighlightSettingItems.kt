/*
 * Building blocks for the phrase-highlight settings sheet: a title, an on/off switch, difficulty
 * and phrase-type pickers, and select-all and clear-all actions with their labels. The interactive
 * pieces read current values from State objects handed in and write every change directly to
 * SettingsManager, keeping no state of their own. Several of them only construct a callable object
 * (DifficultyItem, PhraseTypeItems, SelectAllPhraseFilters, ClearAllPhraseFilters) and invoke it
 * on the spot.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.manager.SettingsManager

// Pieces of the phrase-highlight sheet, in the order phraseHighlightLazyContent lists them.

@Composable
internal fun PhraseHighlightSettingsHeader() {
    Text(
        "短语高亮",
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun PhraseHighlightToggleItem(showPhraseHighlight: State<Boolean>, settingsManager: SettingsManager) {
    // The switch is bound to the State's current value and writes through a method reference, so
    // its position follows SettingsManager's state rather than any local copy.
    SettingSwitchRowView(
        icon = Icons.Default.Highlight,
        title = "显示短语高亮",
        subtitle = "在字幕中标出符合筛选条件的短语",
        checked = showPhraseHighlight.value,
        onCheckedChange = settingsManager::setShowPhraseHighlight
    )
}

/**
 * Builds a DifficultyItem and invokes it with this LazyItemScope as the argument.
 */
@Composable
internal fun LazyItemScope.PhraseHighlightDifficultyItem(
    allDifficulties: List<String>,
    difficulties: State<Set<String>>,
    settingsManager: SettingsManager
) = DifficultyItem(allDifficulties, difficulties, settingsManager)(this)

/**
 * The argument order differs from the difficulty item: settingsManager comes before the selected
 * types.
 */
@Composable
internal fun LazyItemScope.PhraseHighlightTypeItem(
    phraseTypeOptions: List<Pair<String, String>>,
    settingsManager: SettingsManager,
    types: State<Set<String>>
) = PhraseTypeItems(phraseTypeOptions, settingsManager, types)(this)

/**
 * A new action object is built and run on each call.
 */
internal fun phraseHighlightSelectAll(settingsManager: SettingsManager) = SelectAllPhraseFilters(settingsManager)()

internal fun phraseHighlightClearAll(settingsManager: SettingsManager) = ClearAllPhraseFilters(settingsManager)()

@Composable
internal fun PhraseHighlightSelectAllLabel() = Text("全选", fontWeight = FontWeight.SemiBold)

@Composable
internal fun PhraseHighlightClearAllLabel() = Text("清除", fontWeight = FontWeight.SemiBold)

/**
 * One cell of the difficulty grid; a tap adds or removes that level from the filter.
 */
@Composable
internal fun DifficultyItemContent(
    allDifficulties: List<String>,
    difficulties: State<Set<String>>,
    settingsManager: SettingsManager,
    index: Int,
    diff: String
) {
    // The tap handler captures selected from this composition but reads the set again when tapped.
    // With {A1, B2}, tapping B2 saves {A1} and tapping C1 saves {A1, B2, C1}.
    val selected = difficulties.value.contains(diff)
    Box(
        modifier = Modifier
            .background(
                if (selected) Color(0xFF1DB954) else Color.White.copy(alpha = 0.1f),
                RoundedCornerShape(8.dp)
            )
            .clickable {
                settingsManager.setPhraseFilterDifficulties(
                    if (selected) difficulties.value - diff else difficulties.value + diff
                )
            }
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(diff, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
