/*
 * Writes the given tier index into shared state unchecked; the purchase action recognises 0 and 1.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectTierAction(
    private val selectedTier: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        selectedTier.value = value
    }
}
