/*
 * The review entry tab is a stateless screen that lists one tappable row for each AnkiCardType, in
 * enum order. Tapping a row passes that type to onNavigateToReview, and the header's icon button
 * calls onNavigateToStats. Each row shows the type's displayName plus a one-line description from
 * cardTypeDescription. Adding a type to the enum adds a row here automatically, but the compiler
 * then requires a matching branch in cardTypeDescription.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.AnkiCardType

/**
 * Deja 标签页：选择要复习的卡片类型，右上角进入统计
 */
@Composable
fun AnkiEntryScreen(
    onNavigateToReview: (AnkiCardType) -> Unit,
    onNavigateToStats: () -> Unit
) {
    // A black full-screen column with 12dp gaps stacks the header, the subtitle and the type rows.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // SpaceBetween pushes the title to the left edge and the stats button to the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "Deja 复习", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onNavigateToStats) { AnkiStatsIcon() }
        }
        Text(text = "选择要复习的卡片类型", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)

        // Rows follow the enum's declaration order, so reordering the enum reorders the list.
        AnkiCardType.entries.forEach { type ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1C1C1E), RoundedCornerShape(16.dp))
                    .clickable { onNavigateToReview(type) }
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f takes all leftover width, which keeps the chevron pinned to the row's
                // right edge.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(text = type.displayName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    Text(text = cardTypeDescription(type), color = Color.White.copy(alpha = 0.5f), fontSize = 13.sp)
                }
                // The chevron is decorative, so its null contentDescription keeps screen readers
                // on the row text.
                Icon(Icons.Default.ChevronRight, contentDescription = null, tint = Color(0xFF1DB954))
            }
        }
    }
}

/**
 * An exhaustive when with no else branch, so a new AnkiCardType fails to compile until it gets a
 * description here.
 */
private fun cardTypeDescription(type: AnkiCardType): String = when (type) {
    AnkiCardType.ALL -> "单词、短语和句子一起复习"
    AnkiCardType.WORD -> "复习收藏的单词和视频例句"
    AnkiCardType.PHRASE -> "在原句里回忆短语"
    AnkiCardType.SENTENCE -> "复习保存的句子"
}
