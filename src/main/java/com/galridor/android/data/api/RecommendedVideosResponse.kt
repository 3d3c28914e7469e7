/*
 * Wraps recommended video data with the server's success flag.
 */
package com.galridor.android.data.api

data class RecommendedVideosResponse(
    val success: Boolean,
    val data: RecommendedVideosData
)
