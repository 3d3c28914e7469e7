/*
 * One timed subtitle line: its start and end times and its text.
 */
package com.galridor.android.data.api

data class SubtitleData(
    val start: Double,
    val end: Double,
    val text: String
)
