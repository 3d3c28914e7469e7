/*
 * Renders one platform filter chip for a lazy list index, and clicking the chip makes that
 * platform the shared selection.
 */
package com.galridor.android.ui.video

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PlatformItemContent(
    private val items: List<String>,
    private val selectedPlatform: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val platform = items[index]
        // Plain string equality, so duplicate names in items would all show as selected.
        val selected = selectedPlatform.value == platform
        PlatformFilterChip(
            platform = platform,
            selected = selected,
            onClick = { selectedPlatform.value = platform }
        )
    }
}
