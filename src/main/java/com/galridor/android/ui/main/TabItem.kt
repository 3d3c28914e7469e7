/*
 * Holds the icon, title and position index that describe one tab.
 */
package com.galridor.android.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val icon: ImageVector,
    val title: String,
    val index: Int
)
