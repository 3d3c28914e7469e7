/*
 * Shows review progress as completed/initial, such as 3/20, in 80% opaque white text.
 */
package com.galridor.android.ui.anki

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun AnkiReviewProgressText(
    hasCardsToReview: Boolean,
    initialCardCountState: State<Int>,
    completedTodayState: State<Int>
) {
    // Hidden only when nothing is left to review and the initial count is 0, so a finished session
    // still shows 20/20.
    if (hasCardsToReview || initialCardCountState.value > 0) {
        Text(
            text = "${completedTodayState.value}/${initialCardCountState.value}",
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 18.sp
        )
    }
}
