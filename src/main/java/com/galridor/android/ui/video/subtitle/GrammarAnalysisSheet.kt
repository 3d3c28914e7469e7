/*
 * Shows a bottom sheet with a grammar analysis of one sentence: its structure, its key phrases
 * with a save button each, and its grammar points. The analysis is kept as a JSON string in
 * grammarAnalysis, seeded from existingAnalysis. When that is null, GrammarAnalysisLauncher runs
 * once on open, and it is handed the analyzing, error and result states that the sheet reads back.
 * The string is parsed with Gson into GrammarAnalysisData, and each section can be folded. Every
 * KeyPhraseRow saves its phrase through KeyPhraseSaveAction in its own coroutine scope.
 */
package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.data.model.GrammarAnalysisData
import com.galridor.android.data.model.KeyPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.components.KeyPhraseSaveAction
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * 语法分析面板：句子结构、关键短语（可加入/移出我的短语）、语法要点
 *
 * 已有分析结果时直接显示，否则请求分析
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GrammarAnalysisSheet(
    sentence: String,
    subtitleId: Int,
    existingAnalysis: String?,
    userPreferencesRepository: UserPreferencesRepository,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // The settings manager only supplies the open or closed state each section starts with.
    val settingsManager = remember { SettingsManager.getInstance(context) }
    val scope = rememberCoroutineScope()
    val isAnalyzing = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val grammarAnalysis = remember { mutableStateOf(existingAnalysis) }
    // Because remember has no key, the launcher keeps the first sentence, subtitleId and states
    // even if the parameters change while the sheet is shown. It serves both for the first request
    // and as the retry button's click handler.
    val launcher = remember {
        GrammarAnalysisLauncher(sentence, subtitleId, isAnalyzing, errorMessage, grammarAnalysis, userPreferencesRepository, scope)
    }

    // Keyed on Unit, the effect runs once when the sheet enters composition, so a request is made
    // only for a sentence that arrived without an analysis.
    LaunchedEffect(Unit) {
        if (existingAnalysis == null) launcher()
    }

    val analysisText = grammarAnalysis.value
    // Parsing is redone only when the text changes. Text that is not valid JSON for
    // GrammarAnalysisData yields null instead of throwing, and the sheet then falls back to
    // showing the raw text.
    val data = remember(analysisText) {
        analysisText?.let { runCatching { Gson().fromJson(it, GrammarAnalysisData::class.java) }.getOrNull() }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF1C1C1E)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("语法分析", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(sentence, color = Color.White.copy(alpha = 0.85f), fontSize = 16.sp)

            // Branch order sets priority: the spinner hides everything else, an error hides any
            // earlier result, and parsed data wins over raw text. If every value is null, the area
            // stays empty.
            when {
                isAnalyzing.value -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF1DB954), strokeWidth = 2.dp)
                    Text("正在分析...", color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(start = 12.dp))
                }
                errorMessage.value != null -> Column {
                    // A MutableState's value cannot be smart-cast after the null check above,
                    // hence the empty-string fallback.
                    Text(errorMessage.value ?: "", color = Color(0xFFF44336), fontSize = 14.sp)
                    TextButton(onClick = launcher) { Text("重试", color = Color(0xFF1DB954)) }
                }
                data != null -> {
                    GrammarSection("句子结构", settingsManager.grammarStructuresExpanded.value) {
                        Text("句型：${data.sentenceType}", color = Color.White, fontSize = 14.sp)
                        // Gson can leave missing list fields null despite their declared types, so
                        // each list goes through orEmpty and an absent part simply shows no rows.
                        data.sentenceStructures.orEmpty().forEach { structure ->
                            Text(
                                "${structure.text}（${structure.type}）：${structure.explanation}",
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = 14.sp
                            )
                        }
                    }
                    GrammarSection("关键短语", settingsManager.grammarPhrasesExpanded.value) {
                        data.keyPhrases.orEmpty().forEach { phrase ->
                            KeyPhraseRow(phrase, sentence, subtitleId, userPreferencesRepository)
                        }
                    }
                    GrammarSection("语法要点", settingsManager.grammarPointsExpanded.value) {
                        data.grammarPoints.orEmpty().forEach { point ->
                            Text("• $point", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                        }
                    }
                }
                // Reached only when the text did not parse as GrammarAnalysisData; it is shown as
                // is.
                analysisText != null -> Text(analysisText, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            }
            // An empty box whose bottom padding adds 24.dp below the last section.
            Box(modifier = Modifier.padding(bottom = 24.dp))
        }
    }
}

@Composable
private fun GrammarSection(title: String, initiallyExpanded: Boolean, content: @Composable () -> Unit) {
    // initiallyExpanded is read only on first composition. Tapping the header flips this local
    // state and writes nothing back to the settings.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            Icon(
                if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = if (expanded) "收起" else "展开",
                tint = Color.White.copy(alpha = 0.6f)
            )
        }
        // A folded section composes none of its content, so the remembered states of the
        // KeyPhraseRows inside are dropped and start over when it is opened again.
        if (expanded) content()
    }
}

@Composable
private fun KeyPhraseRow(phrase: KeyPhrase, sentence: String, subtitleId: Int, repository: UserPreferencesRepository) {
    val scope = rememberCoroutineScope()
    // isAdded starts false each time a row is composed, so until its button is tapped a row shows
    // the add icon, whatever is already saved.
    val isAdded: MutableState<Boolean> = remember { mutableStateOf(false) }
    val isSaving: MutableState<Boolean> = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(phrase.phraseText, color = phrase.getDifficultyColor(), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(
                "${phrase.phraseTypeDisplay} · ${phrase.difficulty} · ${phrase.chineseMeaning}",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 13.sp
            )
        }
        if (isSaving.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF1DB954), strokeWidth = 2.dp)
        } else {
            // isSaving is set before launching, so the next recomposition swaps the button for a
            // spinner. The button comes back only when isSaving is reset, and KeyPhraseSaveAction
            // is the only code here given that state. The launch uses this row's scope, which is
            // cancelled if the row leaves composition.
            IconButton(onClick = {
                isSaving.value = true
                scope.launch(block = KeyPhraseSaveAction(phrase, repository, sentence, subtitleId, isAdded, isSaving))
            }) {
                Icon(
                    if (isAdded.value) Icons.Default.Check else Icons.Default.Add,
                    contentDescription = if (isAdded.value) "移出我的短语" else "加入我的短语",
                    tint = Color(0xFF1DB954)
                )
            }
        }
    }
}
