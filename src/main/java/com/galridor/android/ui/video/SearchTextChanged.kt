/*
 * Text-change callback that copies each new input string into the shared search state.
 */
package com.galridor.android.ui.video

import androidx.compose.runtime.MutableState

internal class SearchTextChanged(
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
