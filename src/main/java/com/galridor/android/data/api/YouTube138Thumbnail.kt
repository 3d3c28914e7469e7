/*
 * One thumbnail image URL; width and height are nullable because either may be absent.
 */
package com.galridor.android.data.api

data class YouTube138Thumbnail(
    val url: String,
    val width: Int?,
    val height: Int?
)
