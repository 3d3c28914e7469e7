/*
 * The daily review screen mirrors AnkiViewModel's flows and starts a session the first time it is
 * composed for a card type. The started flag is saveable, so coming back from the video or
 * settings page only reloads settings. Errors show as a snackbar and are then cleared in the
 * ViewModel. The body shows the first state that holds, in this order: the current card with
 * rating buttons once flipped, a spinner, a completion view, or an empty or error message. A video
 * tap goes through OpenCardVideoAction into the remembered selection states and the
 * showVideoDetail flag. A conditional effect then calls onNavigateToVideo and resets through
 * ReturnFromVideoAction.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiRating
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.viewmodel.AnkiViewModel

/**
 * 今日卡片复习页：翻卡、评分、进度、完成页；点卡片背面的视频来源跳到视频页，返回后仍是同一张卡
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnkiReviewScreen(
    viewModel: AnkiViewModel,
    cardType: AnkiCardType,
    userPreferencesRepository: UserPreferencesRepository,
    onBack: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToVideo: (videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit
) {
    val currentCard by viewModel.currentCard.collectAsState()
    // Kept as a State object rather than delegated, so the object itself can be handed to
    // ReturnFromVideoAction.
    val showCardBack = viewModel.showCardBack.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isReviewing by viewModel.isReviewing.collectAsState()
    val todayCards by viewModel.todayCards.collectAsState()
    // initialCardCount and completedToday stay as State objects because they are passed whole to
    // AnkiReviewProgressText.
    val initialCardCount = viewModel.initialCardCount.collectAsState()
    val completedToday = viewModel.completedToday.collectAsState()
    val predictedDays by viewModel.predictedDays.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val showError by viewModel.showError.collectAsState()
    // Remembered, so the snackbar queue survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // These plain remembered holders carry the pending video target. They are passed into
    // OpenCardVideoAction and read by the navigation effect below.
    val selectedVideoId = remember { mutableStateOf<String?>(null) }
    val selectedVideoTitle = remember { mutableStateOf<String?>(null) }
    val selectedPlatform = remember { mutableStateOf<String?>(null) }
    val selectedStartTime = remember { mutableStateOf<Double?>(null) }
    val showVideoDetail = remember { mutableStateOf(false) }
    // 从视频页或设置页返回时不重新开始这一轮复习
    val started = rememberSaveable { mutableStateOf(false) }

    // Keyed on cardType, so it runs again when the type changes or the screen re-enters
    // composition. The started flag decides between a full start and a settings reload.
    LaunchedEffect(cardType) {
        if (!started.value) {
            started.value = true
            // setCardType 对当前类型（初始为全部）直接返回，所以全部类型要自己加载
            viewModel.setCardType(cardType)
            // Other types only reload settings here. They rely on setCardType, as the comment
            // above describes.
            if (cardType == AnkiCardType.ALL) viewModel.loadInitialData() else viewModel.loadSettings()
        } else {
            // 设置页可能改了 learn_ahead_limit
            viewModel.loadSettings()
        }
    }

    // showSnackbar suspends until the snackbar is dismissed, so clearError runs only afterward.
    // Until then showError stays true, and the effect is not relaunched.
    LaunchedEffect(showError) {
        if (showError) {
            // A null message shows no snackbar, but the error is still cleared.
            errorMessage?.let { snackbarHostState.showSnackbar(it) }
            viewModel.clearError()
        }
    }

    // The effect enters composition when the flag turns true and runs once. Resetting the flag
    // removes it, so the next video tap launches a new effect.
    if (showVideoDetail.value) {
        LaunchedEffect(Unit) {
            // Missing fields fall back to empty strings and a start time of 0.0.
            onNavigateToVideo(
                selectedVideoId.value ?: "",
                selectedVideoTitle.value ?: "",
                selectedPlatform.value ?: "",
                selectedStartTime.value ?: 0.0
            )
            // 视频页在导航栈上面；卡片和正反面保存在 ViewModel 里，返回时不变
            ReturnFromVideoAction(showCardBack, showVideoDetail)()
        }
    }

    // The title shows progress only while todayCards is non-empty.
    Scaffold(
        containerColor = Color.Black,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { AnkiReviewProgressText(todayCards.isNotEmpty(), initialCardCount, completedToday) },
                navigationIcon = { AnkiReviewBackButton(onBack) },
                actions = { AnkiReviewSettingsButton(onNavigateToSettings) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The local copy lets the null check smart-cast, which a delegated property does not
            // allow.
            val card = currentCard
            // The order matters: a card is shown even while loading, and the completion view needs
            // no card, no loading and a positive initialCardCount.
            when {
                card != null -> {
                    AnkiCardView(
                        card = card,
                        showBack = showCardBack.value,
                        onFlip = remember(viewModel) { FlipCardAction(viewModel) },
                        modifier = Modifier.weight(1f),
                        onVideoClick = remember(viewModel) {
                            OpenCardVideoAction(
                                scope, userPreferencesRepository, ApiConfig.videoApiService,
                                selectedVideoId, selectedVideoTitle, selectedPlatform, selectedStartTime, showVideoDetail
                            )
                        }
                    )
                    // Rating buttons appear only after the card is flipped to its back.
                    if (showCardBack.value) {
                        Spacer(modifier = Modifier.height(16.dp))
                        // The buttons are disabled while isReviewing is true.
                        RatingButtons(predictedDays, enabled = !isReviewing, onRate = remember(viewModel) { SubmitRatingAction(viewModel) })
                    }
                }
                // Shown only when there is no current card and loading is in progress.
                isLoading -> Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(0xFF1DB954))
                }
                // A positive initialCardCount with no card left means the session had cards and
                // all of them were answered.
                initialCardCount.value > 0 -> Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "🎉", fontSize = 56.sp)
                    Text(text = "今日复习完成", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // Shows completedToday, which is separate from initialCardCount.
                    Text(text = "共完成 ${completedToday.value} 张卡片", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
                    Button(
                        onClick = onBack,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954)),
                        shape = RoundedCornerShape(24.dp)
                    ) { AnkiReviewDoneLabel() }
                }
                else -> Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // 未登录时 ViewModel 只写 errorMessage，不弹提示，所以在这里显示
                    Text(
                        text = errorMessage ?: "今天没有需要复习的${getCardTypeLabel(cardType)}",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * 四个评分按钮，上面显示该评分的下次间隔（正数为天，负数为分钟）
 */
@Composable
private fun RatingButtons(predictedDays: Map<String, Int>, enabled: Boolean, onRate: (AnkiRating) -> Unit) {
    // One equal-width button for each AnkiRating entry, in enum order.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AnkiRating.entries.forEach { rating ->
            Button(
                onClick = { onRate(rating) },
                enabled = enabled,
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ratingColor(rating).copy(alpha = 0.85f))
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The interval lookup key is the entry's name lowercased, and a missing key
                    // gives an empty label.
                    Text(text = formatInterval(predictedDays[rating.name.lowercase()]), fontSize = 11.sp, color = Color.White.copy(alpha = 0.8f))
                    Text(text = "${rating.getEmoji()} ${rating.getDisplayName()}", fontSize = 13.sp, color = Color.White)
                }
            }
        }
    }
}

/**
 * Examples: 3 gives "3天", -10 gives "10分钟", 0 gives "<1分钟" and null gives an empty string.
 */
internal fun formatInterval(value: Int?): String = when {
    value == null -> ""
    value > 0 -> "${value}天"
    value < 0 -> "${-value}分钟"
    else -> "<1分钟"
}

/**
 * Any color name other than red, orange or green falls back to blue.
 */
private fun ratingColor(rating: AnkiRating): Color = when (rating.getColor()) {
    "red" -> Color(0xFFE53935)
    "orange" -> Color(0xFFFB8C00)
    "green" -> Color(0xFF1DB954)
    else -> Color(0xFF1E88E5)
}
