/*
 * Channel counts parsed by Gson; absent JSON keys leave fields null.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class YouTube138ChannelStats(
    val subscribers: Long?,
    @SerializedName("subscribersText") val subscribersText: String?,
    val views: Long?
)
