/*
 * Renders a difficulty name as small medium-weight text, colored by passing the stored color
 * string through getDifficultyColor at each composition. The object itself is the composable, so a
 * caller invokes it like a lambda.
 */
package com.galridor.android.ui.phrase

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 难度标签
 */
internal class DifficultyLabel(
    private val difficultyColor: String,
    private val difficultyName: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = difficultyName,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = getDifficultyColor(difficultyColor),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
