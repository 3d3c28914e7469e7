/*
 * Bumps a shared integer key by one on each call.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class RefreshKeyIncrement(
    private val refreshKey: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        refreshKey.value += 1
    }
}
