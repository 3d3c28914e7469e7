/*
 * Gson maps the JSON reply to a phrase favorite toggle here; isFavorite comes from the is_favorite
 * key.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

data class TogglePhraseFavoriteResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("is_favorite")
    val isFavorite: Boolean
)
