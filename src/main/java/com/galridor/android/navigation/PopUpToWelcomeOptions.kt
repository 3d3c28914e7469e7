/*
 * Navigation options that pop back to Welcome, removing Welcome as well via
 * PopUpToWelcomeInclusive.
 */
package com.galridor.android.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopUpToWelcomeOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(Screen.Welcome.route, PopUpToWelcomeInclusive)
    }
}
