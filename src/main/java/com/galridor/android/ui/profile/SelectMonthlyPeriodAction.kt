/*
 * Sets the shared period state to 0, which the purchase action maps to monthly products.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class SelectMonthlyPeriodAction(
    private val selectedPeriod: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedPeriod.value = 0
    }
}
