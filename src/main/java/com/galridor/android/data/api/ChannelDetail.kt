/*
 * Holds a channel's counts, with subscribers kept both raw and as a formatted string.
 */
package com.galridor.android.data.api

data class ChannelDetail(
    val id: String,
    val subscriberCount: String,
    val formattedSubscriberCount: String,
    val videoCount: Int
)
