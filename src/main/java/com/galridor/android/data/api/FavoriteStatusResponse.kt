/*
 * Status reply with the same "is_favorite" shape as FavoriteResponse, kept separate.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class FavoriteStatusResponse(
    @SerializedName("is_favorite")
    val isFavorite: Boolean
)
