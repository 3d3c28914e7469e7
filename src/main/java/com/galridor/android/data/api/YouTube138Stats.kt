/*
 * Carries a video's view count as a Long, nested under stats in both video shapes.
 */
package com.galridor.android.data.api

data class YouTube138Stats(
    val views: Long
)
