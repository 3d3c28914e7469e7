/*
 * Shows the phrase type as a small blue medium-weight label, its text taken from the view model's
 * getPhraseTypeDisplayName.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 短语类型标签
 */
internal class PhraseTypeLabel(private val viewModel: PhraseDetailViewModel) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The name is read during composition, so it changes on screen only when this label
        // recomposes.
        Text(
            text = viewModel.getPhraseTypeDisplayName(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.Blue,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
