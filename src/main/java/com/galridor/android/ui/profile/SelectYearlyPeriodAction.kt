/*
 * Sets the shared period state to 1, which the purchase action maps to yearly products.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectYearlyPeriodAction(
    private val selectedPeriod: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedPeriod.value = 1
    }
}
