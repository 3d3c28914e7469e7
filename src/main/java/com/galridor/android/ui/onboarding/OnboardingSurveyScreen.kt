/*
 * Shows a one-question onboarding survey that asks where the user heard of the app, then submits
 * the chosen answer. Tapping a row stores that option's value in selectedSource. The button sends
 * the value as the "source" field through onboardingApiService.submitSurvey on the IO dispatcher.
 * The response goes to handleSurveyResponse together with a completion callback and a
 * SurveyErrorHandler, and any thrown exception goes to handleSurveyFailure. The isSubmitting,
 * errorMessage and showError states are created here and handed to SurveyErrorHandler, and the
 * alert dialog at the bottom reads showError and errorMessage.
 */
package com.galridor.android.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.api.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each entry holds the value that is submitted, the label shown on screen and an icon, and the
 * list order is the display order. A row counts as selected when its value equals selectedSource,
 * so values must be distinct; two entries with the same value would both highlight.
 */
private val sourceOptions = listOf(
    SourceOption("friend", "朋友推荐", Icons.Filled.Group),
    SourceOption("xiaohongshu", "小红书", Icons.Filled.Star),
    SourceOption("bilibili", "B站", Icons.Filled.OndemandVideo),
    SourceOption("douyin", "抖音", Icons.Filled.MusicNote),
    SourceOption("search", "搜索引擎", Icons.Filled.Search),
    SourceOption("other", "其他", Icons.Filled.MoreHoriz)
)

/**
 * 引导问卷：你是从哪里了解到我们的？提交后进入主界面
 */
@Composable
fun OnboardingSurveyScreen(
    onOnboardingComplete: () -> Unit,
    tokenProvider: () -> String?
) {
    // Stays null until a row is tapped. While it is null the button is disabled, and its click
    // handler also returns early.
    var selectedSource by remember { mutableStateOf<String?>(null) }
    // This composable only ever sets it to true, just before the request starts. It both disables
    // the button and swaps the label for a spinner.
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val showError = remember { mutableStateOf(false) }
    // The scope is tied to this composition, so leaving the screen cancels a request that is still
    // in flight.
    val scope = rememberCoroutineScope()
    val green = Color(0xFF1DB954)

    // verticalScroll comes before padding, so the 24dp padding sits inside the scrolling content
    // and scrolls with it.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("你是从哪里了解到我们的？", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("帮助我们做得更好", color = Color.White.copy(0.6f), fontSize = 14.sp)
        sourceOptions.forEach { option ->
            val selected = option.value == selectedSource
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(Color.White.copy(0.08f), RoundedCornerShape(12.dp))
                    .border(1.dp, if (selected) green else Color.Transparent, RoundedCornerShape(12.dp))
                    .clickable { selectedSource = option.value }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Icon(option.icon, contentDescription = null, tint = if (selected) green else Color.White.copy(0.7f))
                Text(option.title, color = Color.White, fontSize = 16.sp)
            }
        }
        Button(
            onClick = {
                val source = selectedSource ?: return@Button
                isSubmitting.value = true
                val onError = SurveyErrorHandler(isSubmitting, errorMessage, showError)
                scope.launch {
                    try {
                        // Only the network call runs on the IO dispatcher. The response is then
                        // handled back on the composition scope's dispatcher, where updating state
                        // is expected.
                        val response = withContext(Dispatchers.IO) {
                            ApiConfig.onboardingApiService.submitSurvey("Token ${tokenProvider()}", mapOf("source" to source))
                        }
                        // Handler choice happens inside handleSurveyResponse. This call passes
                        // both outcomes: completion through OnboardingSurveyCompleteCallback and
                        // errors through onError.
                        handleSurveyResponse(response, source, OnboardingSurveyCompleteCallback(onOnboardingComplete), onError)
                    } catch (e: Exception) {
                        // Any exception from the request or from handling the response ends up
                        // here, with the same onError handler that was given to
                        // handleSurveyResponse.
                        handleSurveyFailure(onError, e)
                    }
                }
            },
            enabled = selectedSource != null && !isSubmitting.value,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = green, contentColor = Color.Black)
        ) {
            if (isSubmitting.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black)
            } else {
                Text("开始使用", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    // The dialog is composed only while showError is true. DismissErrorAction receives showError
    // both for an outside dismiss and for the confirm button.
    if (showError.value) {
        AlertDialog(
            onDismissRequest = DismissErrorAction(showError),
            title = { Text("提示") },
            text = { Text(errorMessage.value) },
            confirmButton = { TextButton(onClick = DismissErrorAction(showError)) { Text("确定") } }
        )
    }
}
