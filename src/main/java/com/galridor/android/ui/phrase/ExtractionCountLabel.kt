/*
 * Shows how many extractions a phrase has as small dim white text, counting the list this label
 * was built with.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.model.PhraseExtraction

/**
 * 提取次数标签
 */
internal class ExtractionCountLabel(private val extractions: List<PhraseExtraction>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The count is the list size read at composition, so an empty list shows 0 and duplicate
        // entries each count.
        Text(
            text = "${extractions.size} 次出现",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 12.sp
        )
    }
}
