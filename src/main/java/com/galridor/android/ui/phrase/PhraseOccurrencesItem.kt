/*
 * Emits the occurrences section of a lazy list item: a large bold title followed by the total
 * count from the view model.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 出现记录项
 */
internal class PhraseOccurrencesItem(private val viewModel: PhraseDetailViewModel) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "出现记录",
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        // The total comes from getTotalOccurrences at each composition and is shown with the 次
        // suffix at 70% white.
        Text(
            text = "${viewModel.getTotalOccurrences()}次",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 14.sp
        )
    }
}
