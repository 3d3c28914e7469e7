/*
 * Closes search when invoked by setting the shared flag to false.
 */
package com.galridor.android.ui.main

private class RecommendScreenSearchDismiss(
    private val showSearch: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSearch.value = false
    }
}
