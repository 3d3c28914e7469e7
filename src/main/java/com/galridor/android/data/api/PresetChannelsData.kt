/*
 * Pairs one page of preset channel subscriptions with its pagination info.
 */
package com.galridor.android.data.api

data class PresetChannelsData(
    val channels: List<ChannelSubscription>,
    val pagination: ChannelPaginationInfo
)
