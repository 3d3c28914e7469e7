/*
 * Holds the JSON reply to a favorite toggle, mapped by Gson; isFavorite reads the is_favorite key.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class ToggleFavoriteResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("is_favorite")
    val isFavorite: Boolean
)
