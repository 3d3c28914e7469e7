/*
 * Navigation options that pop back to Main, removing Main as well via PopUpToMainInclusive.
 */
package com.galridor.android.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopUpToMainOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(Screen.Main.route, PopUpToMainInclusive)
    }
}
