package com.galridor.android.ui.search

import androidx.compose.runtime.MutableState

/**
 * Same effect as HideHistoryFirst; repeated calls leave the state false.
 */
internal class HideHistorySecond(private val showHistory: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showHistory.value = false
    }
}
