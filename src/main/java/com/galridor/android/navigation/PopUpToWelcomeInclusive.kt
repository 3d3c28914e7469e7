/*
 * Marks a popUpTo as inclusive, so the Welcome target is popped too.
 */
package com.galridor.android.navigation

import androidx.navigation.PopUpToBuilder

internal object PopUpToWelcomeInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
