package com.galridor.android.ui.anki

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.AnkiStats
import com.galridor.android.viewmodel.AnkiViewModel

/**
 * 学习统计页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnkiStatsScreen(viewModel: AnkiViewModel, onBack: () -> Unit) {
    val statsState = viewModel.stats.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadStats() }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            TopAppBar(
                title = { AnkiStatsTitle() },
                navigationIcon = { AnkiStatsBackButtonContent(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black)
            )
        }
    ) { padding ->
        // 列表里的条目用 !! 读统计，所以统计到达之前只显示加载
        AnkiSectionList(padding, statsState.value?.let { AnkiStatsLazyContent(statsState) })
    }
}

/**
 * 数据到达前显示加载，之后是分组列表（统计页和设置页共用）
 */
@Composable
internal fun AnkiSectionList(padding: PaddingValues, content: ((LazyListScope) -> Unit)?) {
    if (content == null) {
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF1DB954))
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content
        )
    }
}

@Composable
fun TodayOverviewSection(stats: AnkiStats) {
    AnkiSectionCard(title = "今日概览") {
        StatRow("待复习" to stats.dueToday, "已复习" to stats.reviewedToday)
        StatRow("新卡片" to stats.newCardsDueToday, "复习卡片" to stats.reviewCardsDueToday)
        val progress = stats.todayProgress.coerceAtMost(1.0)
        LinearProgressIndicator(
            progress = { progress.toFloat() },
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF1DB954),
            trackColor = Color.White.copy(alpha = 0.1f)
        )
        Text(text = "今日完成 ${(progress * 100).toInt()}%", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
    }
}

@Composable
fun LearningPerformanceSection(stats: AnkiStats) {
    AnkiSectionCard(title = "学习表现") {
        StatRow("总卡片" to stats.totalCards, "今日新学" to stats.newToday)
        StatRow("新卡片" to stats.newCards, "学习中" to stats.learningCards, "复习中" to stats.reviewCards)
        StatLine("正确率", "%.1f%%".format(stats.accuracy))
        StatLine("平均间隔", "%.1f 天".format(stats.averageInterval))
        if (stats.reviewsLast7Days.isNotEmpty()) {
            Text(text = "最近 7 天", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
            stats.reviewsLast7Days.forEach { day ->
                StatLine(day.date, "${day.total} 次 · 记住 ${"%.0f".format(day.successRate)}%")
            }
        }
    }
}

@Composable
fun CardTypeDistributionSection(distribution: AnkiStats.CardTypeDistribution) {
    val total = (distribution.word + distribution.phrase + distribution.sentence).coerceAtLeast(1)
    AnkiSectionCard(title = "卡片类型分布") {
        listOf("单词" to distribution.word, "短语" to distribution.phrase, "句子" to distribution.sentence).forEach { (label, count) ->
            StatLine(label, "$count 张")
            LinearProgressIndicator(
                progress = { count.toFloat() / total },
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF1DB954),
                trackColor = Color.White.copy(alpha = 0.1f)
            )
        }
    }
}

@Composable
private fun StatRow(vararg items: Pair<String, Int>) {
    Row(Modifier.fillMaxWidth()) {
        items.forEach { (label, value) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$value", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(text = label, color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun StatLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        Text(text = value, color = Color.White, fontSize = 14.sp)
    }
}
