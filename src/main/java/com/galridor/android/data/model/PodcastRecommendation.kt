/*
 * Gson-mapped recommended podcast series; the JSON keys image_url, taddy_series_uuid and
 * is_featured fill the annotated camelCase fields, and every field is declared non-null.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class PodcastRecommendation(
    val id: String,
    val name: String,
    val author: String,
    val description: String,
    @SerializedName("image_url") val imageUrl: String,
    val category: String,
    @SerializedName("taddy_series_uuid") val taddySeriesUuid: String,
    @SerializedName("is_featured") val isFeatured: Boolean
)
