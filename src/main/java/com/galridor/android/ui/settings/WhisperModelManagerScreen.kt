/*
 * Screen for the on-device transcription models. It collects four flows from the
 * WhisperModelManager instance: the downloading model, its progress, the downloaded set and the
 * selected model. From these it rebuilds one row per WhisperModelSize. Downloaded rows can be
 * selected and deleted, and the other rows offer a download launched in this screen's coroutine
 * scope. A failed download is written to a local error line at the top. Only one download can be
 * started from here at a time, since every download button is disabled while any model is
 * downloading.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.services.WhisperModelSize
import kotlinx.coroutines.launch

/**
 * 本地转录模型管理：下载、选择默认模型、删除
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WhisperModelManagerScreen(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // remember avoids calling getInstance again on every recomposition.
    val manager = remember { WhisperModelManager.getInstance(context) }
    // Tied to this composition: the coroutine that waits for a download result is cancelled when
    // the screen leaves, and no error is shown after that.
    val scope = rememberCoroutineScope()
    val downloadingModel by manager.downloadingModel.collectAsState()
    val downloadProgress by manager.downloadProgress.collectAsState()
    val downloadedModels by manager.downloadedModels.collectAsState()
    val selectedModel by manager.selectedModel.collectAsState()
    // Held locally rather than in the manager, so it starts as null whenever the screen is opened
    // again.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = WhisperModelManagerLabels.title,
                navigationIcon = {
                    IconButton(onClick = onDismiss, content = WhisperModelManagerLabels.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Text(
                    text = "模型在本机完成转录，音频不会上传",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp
                )
                errorMessage?.let {
                    Text(text = it, color = Color(0xFFF44336), fontSize = 13.sp)
                }
            }
            // values() lists every size in declaration order, so each model gets a row whether or
            // not it is downloaded.
            items(WhisperModelSize.values().toList()) { model ->
                val isDownloaded = model in downloadedModels
                // The row click is enabled only for downloaded models and does the same as the
                // radio button, so a model not yet on disk cannot become the selected one from
                // here.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
                        .clickable(enabled = isDownloaded) { manager.selectModel(model) }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio button is composed only for downloaded models, so the other rows
                    // start directly with the name column.
                    if (isDownloaded) {
                        RadioButton(
                            selected = model == selectedModel,
                            onClick = { manager.selectModel(model) },
                            colors = RadioButtonDefaults.colors(selectedColor = Color(0xFF1DB954))
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(model.displayName, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Text(
                            "${model.sizeText} · ${model.speedText} · 准确率 ${model.accuracyText}",
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 12.sp
                        )
                        Text(model.description, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                        // Only the model named by downloadingModel shows a bar; downloadProgress
                        // is read as a fraction from 0 to 1.
                        if (downloadingModel == model) {
                            LinearProgressIndicator(
                                progress = { downloadProgress.toFloat() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                color = Color(0xFF1DB954)
                            )
                        }
                    }
                    when {
                        // A downloaded model shows delete even if it is also the downloading one.
                        // Otherwise the downloading row shows a percentage and every other row
                        // shows a download button.
                        isDownloaded -> IconButton(
                            onClick = { manager.delete(model) },
                            content = WhisperModelManagerLabels.deleteIcon
                        )
                        // The fraction is scaled and truncated, so 0.427 shows as 42%.
                        downloadingModel == model -> Text(
                            "${(downloadProgress * 100).toInt()}%",
                            color = Color.White,
                            fontSize = 14.sp
                        )
                        else -> Button(
                            onClick = {
                                errorMessage = null
                                scope.launch {
                                    // download returns a Result, and on failure its message goes
                                    // into the top error line. The error was cleared just before
                                    // launching, so only the latest attempt's failure is shown.
                                    manager.download(model).onFailure {
                                        errorMessage = "下载失败: ${it.message}"
                                    }
                                }
                            },
                            enabled = downloadingModel == null,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954)),
                            content = WhisperModelManagerLabels.downloadLabel
                        )
                    }
                }
            }
        }
    }
}
