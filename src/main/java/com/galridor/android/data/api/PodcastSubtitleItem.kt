/*
 * Holds one subtitle line with its start and end times.
 */
package com.galridor.android.data.api

data class PodcastSubtitleItem(
    val text: String,
    val start: Double,
    val end: Double
)
