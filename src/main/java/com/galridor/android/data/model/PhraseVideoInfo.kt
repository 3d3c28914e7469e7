/*
 * Describes the video that a PhraseExtraction holds under its "video" key.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * url and coverUrl are nullable, so either may be missing.
 */
data class PhraseVideoInfo(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String?,
    @SerializedName("platform") val platform: String,
    @SerializedName("cover_url") val coverUrl: String? = null
)
