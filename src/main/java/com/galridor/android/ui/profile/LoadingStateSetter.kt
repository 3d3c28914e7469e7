/*
 * Wraps a loading flag as a (Boolean) -> Unit, the shape of the delete handlers' onLoading.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class LoadingStateSetter(
    private val isLoading: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        isLoading.value = value
    }
}
