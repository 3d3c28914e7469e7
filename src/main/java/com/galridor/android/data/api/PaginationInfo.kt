/*
 * Holds one page's paging details, read from JSON by Gson with each snake_case key mapped to a
 * property.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

/**
 * hasNext and hasPrevious are read as sent, not worked out from currentPage and totalPages.
 */
data class PaginationInfo(
    @SerializedName("current_page")
    val currentPage: Int,
    @SerializedName("total_pages")
    val totalPages: Int,
    @SerializedName("total_items")
    val totalItems: Int,
    @SerializedName("page_size")
    val pageSize: Int,
    @SerializedName("has_next")
    val hasNext: Boolean,
    @SerializedName("has_previous")
    val hasPrevious: Boolean
)
