/*
 * Reply model mapping JSON "is_favorite" to a Kotlin Boolean.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class FavoriteResponse(
    @SerializedName("is_favorite")
    val isFavorite: Boolean
)
