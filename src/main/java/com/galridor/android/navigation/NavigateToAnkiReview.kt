/*
 * Opens the Anki review screen for one card type, building the route from that card type's
 * apiValue.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController
import com.galridor.android.data.model.AnkiCardType

internal class NavigateToAnkiReview(
    private val navController: NavHostController
) : (AnkiCardType) -> Unit {
    override fun invoke(cardType: AnkiCardType) {
        navController.navigate(Screen.AnkiReview.createRoute(cardType.apiValue))
    }
}
