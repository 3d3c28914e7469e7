/*
 * Holds one avatar image URL with optional pixel width and height.
 */
package com.galridor.android.data.api

data class YouTube138Avatar(
    val url: String,
    val width: Int?,
    val height: Int?
)
