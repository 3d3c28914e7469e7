/*
 * Marks a popUpTo as inclusive, so the Main target is popped too.
 */
package com.galridor.android.navigation

import androidx.navigation.PopUpToBuilder

internal object PopUpToMainInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
