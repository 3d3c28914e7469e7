/*
 * Gson-mapped podcast channel summary, where the JSON key image_url fills imageUrl.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class PodcastChannelInfo(
    val id: String,
    val name: String,
    val author: String,
    @SerializedName("image_url") val imageUrl: String
)
