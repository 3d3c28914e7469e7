/*
 * Describes a channel's profile; its video count and custom URL may be null.
 */
package com.galridor.android.data.api

data class ChannelInfo(
    val id: String,
    val title: String,
    val description: String,
    val thumbnailURL: String,
    val subscriberCount: String,
    val videoCount: Int?,
    val customURL: String?
)
