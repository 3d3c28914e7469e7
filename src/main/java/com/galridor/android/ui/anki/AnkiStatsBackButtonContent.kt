/*
 * Renders an icon button that shows AnkiStatsCloseIcon and calls the supplied onBack callback on
 * each click.
 */
package com.galridor.android.ui.anki

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class AnkiStatsBackButtonContent(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = { AnkiStatsCloseIcon() }
        )
    }
}
