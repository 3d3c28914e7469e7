/*
 * Resets the shared search text state to an empty string when invoked.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class ClearSearchText(
    private val searchText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        searchText.value = ""
    }
}
