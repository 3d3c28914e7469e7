/*
 * Builds a settings row that summarises which grammar analysis sections start expanded, and opens
 * that setting when tapped. It reads three boolean states and writes one flag that the caller
 * observes.
 */
package com.galridor.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class GrammarAnalysisRow(private val grammarStructuresExpanded: State<Boolean>, private val grammarPhrasesExpanded: State<Boolean>, private val grammarPointsExpanded: State<Boolean>, private val showGrammarAnalysisSetting: MutableState<Boolean>) {
    @Composable
    fun Content(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // listOfNotNull drops each section that is switched off. With structures and points on,
        // two labels are joined with "、". With all three off the string is empty, and the next
        // line swaps in a fallback label.
        val grammarDefaultExpanded: String = listOfNotNull<String>(if (grammarStructuresExpanded.value) "句型" else null, if (grammarPhrasesExpanded.value) "短语" else null, if (grammarPointsExpanded.value) "要点" else null).joinToString("、")
        SettingRowView(icon = Icons.Default.Analytics, title = "语法分析", value = "默认展开区域：${ grammarDefaultExpanded.ifEmpty { "无" } }", onClick = {
            showGrammarAnalysisSetting.value = true
        })
    }
}
