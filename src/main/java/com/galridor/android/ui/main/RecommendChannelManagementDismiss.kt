/*
 * Hides channel management when invoked by writing false to the shared flag.
 */
package com.galridor.android.ui.main

private class RecommendChannelManagementDismiss(
    private val showChannelManagement: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChannelManagement.value = false
    }
}
