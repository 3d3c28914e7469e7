/*
 * Adds one to an integer counter on each call, so anything keyed on its value sees a change.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class ResetPasswordRefreshAction(
    private val refreshKey: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        refreshKey.value = refreshKey.value + 1
    }
}
