/*
 * Main settings screen. Each SettingsManager setting is collected into a State and handed to a row
 * in a LazyColumn. Rows that open further choices get a local show flag, and at the end of the
 * function each set flag brings up its bottom sheet, the Whisper model manager or the YouTube
 * login sheet. Changes made in those sheets go straight to SettingsManager, and the collected
 * States then update both the rows and any open sheet. SettingSheet provides a titled bottom
 * sheet, and SettingOptionSheet builds on it as a pick-one list for enum options. Podcast storage
 * is the only row that leaves the screen, through a callback.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.manager.CurrentSubtitleDisplayOption
import com.galridor.android.data.manager.ListeningModeHideOption
import com.galridor.android.data.manager.SettingsManager
import com.galridor.android.ui.video.subtitle.PhraseHighlightService
import kotlin.math.roundToInt

/**
 * 设置页面：字幕、高亮、听力模式、语法分析、Deja 流式功能、转录模型、YouTube 登录和播客存储
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onDismiss: () -> Unit,
    onNavigateToPodcastStorage: () -> Unit
) {
    // Looked up on every recomposition rather than remembered; getInstance gets the current
    // Context.
    val settingsManager = SettingsManager.getInstance(LocalContext.current)

    // collectAsState without an initial value requires StateFlows. The State objects themselves,
    // not their values, go to rows and sheets, so each reads the latest value where it is
    // composed.
    val currentSubtitleDisplayOption = settingsManager.currentSubtitleDisplayOption.collectAsState()
    val subtitleFontSize = settingsManager.subtitleFontSize.collectAsState()
    val showWordHighlight = settingsManager.showWordHighlight.collectAsState()
    val showPhraseHighlight = settingsManager.showPhraseHighlight.collectAsState()
    val phraseFilterDifficulties = settingsManager.phraseFilterDifficulties.collectAsState()
    val phraseFilterTypes = settingsManager.phraseFilterTypes.collectAsState()
    val listeningModeHideOption = settingsManager.listeningModeHideOption.collectAsState()
    val grammarStructuresExpanded = settingsManager.grammarStructuresExpanded.collectAsState()
    val grammarPhrasesExpanded = settingsManager.grammarPhrasesExpanded.collectAsState()
    val grammarPointsExpanded = settingsManager.grammarPointsExpanded.collectAsState()
    val enableRollingTranslation = settingsManager.enableRollingTranslation.collectAsState()
    val enableRollingPhrases = settingsManager.enableRollingPhrases.collectAsState()

    // Local sheet flags, remembered so they survive recomposition. Rows receive them to open a
    // sheet, and the dismiss lambdas below set them back to false.
    val showHideSubtitleSetting = remember { mutableStateOf(false) }
    val showFontSizeSetting = remember { mutableStateOf(false) }
    val showPhraseHighlightSetting = remember { mutableStateOf(false) }
    val showListeningModeSetting = remember { mutableStateOf(false) }
    val showGrammarAnalysisSetting = remember { mutableStateOf(false) }
    val showWhisperModelManager = remember { mutableStateOf(false) }
    val showYouTubeLogin = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("设置") },
                navigationIcon = { IconButton(onClick = onDismiss, content = SettingsScreenLabels.closeIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black, titleContentColor = Color.White)
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Row objects are rebuilt each time the item composes and rendered with this
            // LazyItemScope, some through Content(this), others by invoking them.
            item { SubtitleRow(currentSubtitleDisplayOption, showHideSubtitleSetting).Content(this) }
            item { FontSizeRowItem(subtitleFontSize, showFontSizeSetting)(this) }
            // Rows given settingsManager instead of a show flag cannot open any of the sheets
            // below, since they receive no flag.
            item { WordHighlightRowItem(showWordHighlight, settingsManager)(this) }
            item { PhraseHighlightRow(showPhraseHighlight, showPhraseHighlightSetting).Content(this) }
            item { ListeningModeRow(listeningModeHideOption, showListeningModeSetting).Content(this) }
            item {
                GrammarAnalysisRow(grammarStructuresExpanded, grammarPhrasesExpanded, grammarPointsExpanded, showGrammarAnalysisSetting)
                    .Content(this)
            }
            item { RollingTranslationRowItem(enableRollingTranslation, settingsManager)(this) }
            item { RollingPhrasesRowItem(enableRollingPhrases, settingsManager)(this) }
            item { WhisperModelRowItem(showWhisperModelManager)(this) }
            item { YouTubeLoginRowItem(showYouTubeLogin)(this) }
            // The only row that navigates away; its tap calls onNavigateToPodcastStorage directly.
            item {
                SettingRowView(
                    icon = Icons.Default.Storage,
                    title = "播客存储",
                    subtitle = "管理已缓存的播客音频",
                    onClick = onNavigateToPodcastStorage
                )
            }
        }
    }

    // Every enum constant is listed in declaration order; picking one saves through the manager,
    // and the sheet then closes itself.
    if (showHideSubtitleSetting.value) {
        SettingOptionSheet(
            title = "当前字幕",
            options = CurrentSubtitleDisplayOption.values().toList(),
            selected = currentSubtitleDisplayOption.value,
            label = { it.displayName },
            description = { it.description },
            onSelect = settingsManager::setCurrentSubtitleDisplayOption,
            onDismiss = { showHideSubtitleSetting.value = false }
        )
    }

    if (showListeningModeSetting.value) {
        SettingOptionSheet(
            title = "听力模式",
            options = ListeningModeHideOption.values().toList(),
            selected = listeningModeHideOption.value,
            label = { it.displayName },
            description = { it.description },
            onSelect = settingsManager::setListeningModeHideOption,
            onDismiss = { showListeningModeSetting.value = false }
        )
    }

    if (showFontSizeSetting.value) {
        // The preview text uses the current size, so it grows and shrinks live while the slider
        // moves.
        SettingSheet("字体大小", onDismiss = { showFontSizeSetting.value = false }) {
            Text(
                "示例字幕 Sample subtitle",
                color = Color.White,
                fontSize = subtitleFontSize.value.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            // 12f..28f with 15 steps gives 17 stops one point apart: (28 − 12) / (15 + 1) = 1. The
            // value is still rounded before saving, so 17.6 saves 18.
            Slider(
                value = subtitleFontSize.value,
                onValueChange = { settingsManager.setSubtitleFontSize(it.roundToInt().toFloat()) },
                valueRange = 12f..28f,
                steps = 15,
                colors = SliderDefaults.colors(thumbColor = Color(0xFF1DB954), activeTrackColor = Color(0xFF1DB954))
            )
        }
    }

    // Each switch writes its own expanded default through a handler object built from
    // settingsManager; the sheet stays open after toggling.
    if (showGrammarAnalysisSetting.value) {
        SettingSheet("语法分析默认展开", onDismiss = { showGrammarAnalysisSetting.value = false }) {
            SettingSwitchRowView(
                Icons.Default.Analytics, "句型", "默认展开句型结构",
                grammarStructuresExpanded.value, GrammarStructuresExpandedHandler(settingsManager)
            )
            SettingSwitchRowView(
                Icons.Default.FormatQuote, "短语", "默认展开短语",
                grammarPhrasesExpanded.value, GrammarPhrasesExpandedHandler(settingsManager)
            )
            SettingSwitchRowView(
                Icons.Default.Lightbulb, "要点", "默认展开语法要点",
                grammarPointsExpanded.value, GrammarPointsExpandedHandler(settingsManager)
            )
        }
    }

    // This sheet does not use SettingSheet; its body is a lazy list built by
    // phraseHighlightLazyContent. That builder gets the fixed levels A1 to C2, plus each
    // phrase-type code paired with its display name from PhraseHighlightService.
    if (showPhraseHighlightSetting.value) {
        ModalBottomSheet(onDismissRequest = { showPhraseHighlightSetting.value = false }, containerColor = Color.Black) {
            LazyColumn(
                modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = phraseHighlightLazyContent(
                    showPhraseHighlight,
                    settingsManager,
                    listOf("A1", "A2", "B1", "B2", "C1", "C2"),
                    phraseFilterDifficulties,
                    PHRASE_TYPES.map { it to PhraseHighlightService.getDisplayNameForPhraseType(it) },
                    phraseFilterTypes
                )
            )
        }
    }

    // Shown while the flag is set; its dismiss action receives the flag.
    if (showWhisperModelManager.value) {
        WhisperModelManagerScreen(onDismiss = WhisperModelManagerDismissAction(showWhisperModelManager))
    }

    if (showYouTubeLogin.value) {
        YouTubeLoginSheet(onDismiss = { showYouTubeLogin.value = false })
    }
}

/**
 * Codes for the phrase-type filter, mapped in this order into the option pairs for the highlight
 * sheet.
 */
private val PHRASE_TYPES = listOf("phrasal_verb", "idiom", "collocation", "prepositional_phrase")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingSheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Content sits in a column below the bold title, 8 dp apart, with 32 dp bottom padding. The
    // ColumnScope receiver lets callers align items, as the font-size preview does.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color.Black) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                title,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            content()
        }
    }
}

/**
 * 选项列表：点中一项即保存并关闭
 */
@Composable
private fun <T> SettingOptionSheet(
    title: String,
    options: List<T>,
    selected: T,
    label: (T) -> String,
    description: (T) -> String,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit
) {
    SettingSheet(title, onDismiss) {
        // One row per option; the whole row is the click target.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Saves first, then closes; tapping the option that is already selected
                        // still calls onSelect.
                        onSelect(option)
                        onDismiss()
                    }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(label(option), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Text(description(option), color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                }
                // The check mark uses equality with selected, which for enum constants means the
                // same constant.
                if (option == selected) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF1DB954))
                }
            }
        }
    }
}
