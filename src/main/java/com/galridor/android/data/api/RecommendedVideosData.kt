/*
 * Holds one page of recommended videos, its pagination and the nullable platform_filter value.
 */
package com.galridor.android.data.api

import com.galridor.android.data.model.RecommendedVideo
import com.google.gson.annotations.SerializedName

data class RecommendedVideosData(
    val videos: List<RecommendedVideo>,
    val pagination: PaginationInfo,
    @SerializedName("platform_filter")
    val platformFilter: String?
)
