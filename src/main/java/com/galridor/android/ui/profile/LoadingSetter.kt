/*
 * Wraps a Compose MutableState as a (Boolean) -> Unit callback that sets the loading flag.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class LoadingSetter(
    private val isLoading: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        isLoading.value = loading
    }
}
