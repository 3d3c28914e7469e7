/*
 * Paging state that Gson reads from snake_case JSON keys.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson matches fields by their SerializedName keys, so renaming a property keeps its JSON mapping.
 */
data class ChannelPaginationInfo(
    @SerializedName("current_page") val currentPage: Int,
    @SerializedName("total_pages") val totalPages: Int,
    @SerializedName("total_count") val totalCount: Int,
    @SerializedName("has_next") val hasNext: Boolean,
    @SerializedName("has_previous") val hasPrevious: Boolean
)
