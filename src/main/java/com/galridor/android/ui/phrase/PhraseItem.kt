/*
 * Holds one phrase row's display fields, each defaulted so an empty item can be built.
 */
package com.galridor.android.ui.phrase

data class PhraseItem(
    val id: String = "",
    val text: String = "",
    val meaning: String = "",
    val example: String = "",
    val videoCount: Int = 0,
    val isFavorite: Boolean = false
)
