/*
 * Flips search visibility and clears the query when search closes.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class ToggleSearch(
    private val showSearch: MutableState<Boolean>,
    private val searchText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showSearch.value = !showSearch.value
        // Read after the flip, so only closing clears the text.
        if (!showSearch.value) {
            searchText.value = ""
        }
    }
}
