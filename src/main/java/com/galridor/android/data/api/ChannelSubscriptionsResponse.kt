/*
 * Wraps a success flag and the list of ChannelSubscription records.
 */
package com.galridor.android.data.api

data class ChannelSubscriptionsResponse(
    val success: Boolean,
    val data: List<ChannelSubscription>
)
