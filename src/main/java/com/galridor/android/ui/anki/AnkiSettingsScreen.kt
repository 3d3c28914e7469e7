/*
 * Holds the per-card-type study settings screen and the helpers shared with the stats screen.
 * Slider edits change a local copy of AnkiSettings, which is seeded once from the ViewModel and
 * saved through the top-bar actions. The count getters and updaters map a card type to its word,
 * phrase or sentence fields. ALL reads the word values and writes all three types at once. The
 * card-display and reminder sections skip the ViewModel entirely and write straight to the private
 * anki_settings SharedPreferences, and the reminder section also reschedules or cancels the daily
 * notification.
 */
package com.galridor.android.ui.anki

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiSettings
import com.galridor.android.notification.AnkiNotificationService
import com.galridor.android.viewmodel.AnkiViewModel

/**
 * 按卡片类型的学习设置页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnkiSettingsScreen(viewModel: AnkiViewModel, cardType: AnkiCardType, onBack: () -> Unit) {
    val settings by viewModel.settings.collectAsState()
    // 滑块改的是本地副本，点保存才发送
    val editableSettings = remember { mutableStateOf<AnkiSettings?>(null) }
    // Passed to the top-bar actions, which receive this flag along with the local copy.
    val showSavedMessage = remember { mutableStateOf(false) }

    // Reloads settings every time the screen is entered.
    LaunchedEffect(Unit) { viewModel.loadSettings() }
    // Seeds the copy only once, so later emissions from the ViewModel never overwrite edits in
    // progress.
    LaunchedEffect(settings) {
        if (editableSettings.value == null) editableSettings.value = settings
    }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            TopAppBar(
                title = { AnkiSettingsTitle() },
                navigationIcon = { AnkiSettingsNavigationIcon(onBack)() },
                actions = { with(AnkiSettingsTopBarActions(editableSettings, viewModel, showSavedMessage)) { invoke() } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { padding ->
        AnkiSectionList(padding, editableSettings.value?.let { AnkiSettingsListContent(cardType, editableSettings) })
    }
}

/**
 * 深色圆角分组卡片（设置页和统计页共用）
 */
@Composable
internal fun AnkiSectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // A dark rounded card with a 17sp heading and 12dp gaps between children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1C1C1E), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/**
 * The heading gets the type label, so "每日新卡" under PHRASE would read "每日新卡 · 短语".
 */
@Composable
fun SettingsSection(title: String, cardType: AnkiCardType, content: @Composable ColumnScope.() -> Unit) {
    AnkiSectionCard(title = "$title · ${getCardTypeLabel(cardType)}", content = content)
}

@Composable
fun SliderSetting(
    title: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    step: Float = 1f,
    valueDisplay: (Float) -> String = AnkiSettingsSliderFormatter,
    suggestion: String,
    onValueChange: (Float) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = title, color = Color.White, fontSize = 15.sp)
            Text(text = valueDisplay(value), color = Color(0xFF1DB954), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Slider(
            value = value,
            onValueChange = onValueChange,
            valueRange = valueRange,
            steps = ((valueRange.endInclusive - valueRange.start) / step).toInt() - 1,
            colors = SliderDefaults.colors(thumbColor = Color(0xFF1DB954), activeTrackColor = Color(0xFF1DB954))
        )
        Text(text = suggestion, color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}

fun getCardTypeLabel(cardType: AnkiCardType): String = when (cardType) {
    AnkiCardType.ALL -> "卡片"
    AnkiCardType.WORD -> "单词"
    AnkiCardType.PHRASE -> "短语"
    AnkiCardType.SENTENCE -> "句子"
}

/** 全部类型显示单词的值，修改时三种一起改 */
fun getCurrentNewCardsPerDay(settings: AnkiSettings, cardType: AnkiCardType): Int = when (cardType) {
    // ALL shows the word value, because saving under ALL writes the same value to all three types.
    AnkiCardType.ALL, AnkiCardType.WORD -> settings.wordNewCardsPerDay
    AnkiCardType.PHRASE -> settings.phraseNewCardsPerDay
    AnkiCardType.SENTENCE -> settings.sentenceNewCardsPerDay
}

fun getCurrentReviewCardsPerDay(settings: AnkiSettings, cardType: AnkiCardType): Int = when (cardType) {
    AnkiCardType.ALL, AnkiCardType.WORD -> settings.wordReviewCardsPerDay
    AnkiCardType.PHRASE -> settings.phraseReviewCardsPerDay
    AnkiCardType.SENTENCE -> settings.sentenceReviewCardsPerDay
}

fun AnkiSettings.updateNewCardsPerDay(cardType: AnkiCardType, value: Int): AnkiSettings = when (cardType) {
    // After an edit under ALL, the word, phrase and sentence counts are equal.
    AnkiCardType.ALL -> copy(wordNewCardsPerDay = value, phraseNewCardsPerDay = value, sentenceNewCardsPerDay = value)
    AnkiCardType.WORD -> copy(wordNewCardsPerDay = value)
    AnkiCardType.PHRASE -> copy(phraseNewCardsPerDay = value)
    AnkiCardType.SENTENCE -> copy(sentenceNewCardsPerDay = value)
}

fun AnkiSettings.updateReviewCardsPerDay(cardType: AnkiCardType, value: Int): AnkiSettings = when (cardType) {
    AnkiCardType.ALL -> copy(wordReviewCardsPerDay = value, phraseReviewCardsPerDay = value, sentenceReviewCardsPerDay = value)
    AnkiCardType.WORD -> copy(wordReviewCardsPerDay = value)
    AnkiCardType.PHRASE -> copy(phraseReviewCardsPerDay = value)
    AnkiCardType.SENTENCE -> copy(sentenceReviewCardsPerDay = value)
}

/**
 * WORD and ALL suggest 10-20 cards a day, and phrase and sentence suggest 5-10.
 */
fun getNewCardsSuggestion(cardType: AnkiCardType): String =
    "建议每天 ${if (cardType == AnkiCardType.WORD || cardType == AnkiCardType.ALL) "10-20" else "5-10"} 张新${getCardTypeLabel(cardType)}"

fun getReviewCardsSuggestion(cardType: AnkiCardType): String =
    "复习上限建议为每日新${getCardTypeLabel(cardType)}的 10 倍左右"

/**
 * 卡片显示：短语卡片正面是否显示中文释义（AnkiPhraseCardView 读取同一个开关）
 */
@Composable
fun CardDisplaySection() {
    val prefs = ankiPrefs(LocalContext.current)
    // The initial value is read once per composition lifetime, with a default of true when the key
    // is absent.
    val showMeaning = remember { mutableStateOf(prefs.getBoolean("show_phrase_meaning_on_front", true)) }
    AnkiSectionCard(title = "卡片显示") {
        SwitchRow("正面显示短语释义", showMeaning.value) {
            showMeaning.value = it
            // apply() writes asynchronously, so the change is not flushed to disk before this
            // returns.
            prefs.edit().putBoolean("show_phrase_meaning_on_front", it).apply()
        }
    }
}

/**
 * 每日复习提醒：开关和提醒时间，改动后立即重新安排提醒
 */
@Composable
fun NotificationSection() {
    val context = LocalContext.current
    val prefs = ankiPrefs(context)
    // Reminders are off by default, and the hour defaults to 20 (20:00).
    val enabled = remember { mutableStateOf(prefs.getBoolean("notification_enabled", false)) }
    val hour = remember { mutableIntStateOf(prefs.getInt("notification_hour", 20)) }
    // The permission result is not used; by the time the request is launched, apply() has already
    // scheduled the reminder.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Writes both preferences, then schedules the reminder for hour:00 or cancels it. It runs on
    // every switch change and on every slider value change.
    fun apply() {
        prefs.edit().putBoolean("notification_enabled", enabled.value).putInt("notification_hour", hour.intValue).apply()
        if (enabled.value) {
            AnkiNotificationService.scheduleDailyReminder(context, hour.intValue, 0)
        } else {
            AnkiNotificationService.cancelDailyReminder(context)
        }
    }

    AnkiSectionCard(title = "复习提醒") {
        SwitchRow("每日复习提醒", enabled.value) {
            enabled.value = it
            apply()
            // The permission is requested only when turning reminders on, on API 33 (TIRAMISU) and
            // up, where POST_NOTIFICATIONS needs runtime permission.
            if (it && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // The hour slider is hidden while reminders are off.
        if (enabled.value) {
            // Values are truncated to whole hours and displayed as HH:00, so 8 shows as "08:00".
            SliderSetting(
                title = "提醒时间",
                value = hour.intValue.toFloat(),
                valueRange = 0f..23f,
                valueDisplay = { "%02d:00".format(it.toInt()) },
                suggestion = "每天这个时间提醒你复习今天的卡片",
                onValueChange = {
                    hour.intValue = it.toInt()
                    apply()
                }
            )
        }
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(text = title, color = Color.White, fontSize = 15.sp)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = Color(0xFF1DB954))
        )
    }
}

/**
 * Both preference sections use this same private file.
 */
private fun ankiPrefs(context: Context) = context.getSharedPreferences("anki_settings", Context.MODE_PRIVATE)
