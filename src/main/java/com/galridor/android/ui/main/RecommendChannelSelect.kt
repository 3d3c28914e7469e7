/*
 * Handles a picked channel subscription by hiding channel management and then storing a new
 * Channel built from that subscription as the selected channel.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.api.ChannelSubscription
import com.galridor.android.data.model.Channel

private class RecommendChannelSelect(
    private val showChannelManagement: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedChannel: androidx.compose.runtime.MutableState<Channel?>
) : (ChannelSubscription) -> Unit {
    override fun invoke(channel: ChannelSubscription) {
        showChannelManagement.value = false
        // The subscription's channelId becomes the Channel id, its title becomes the name, and its
        // thumbnail URL and description are copied over unchanged.
        selectedChannel.value = Channel(
            id = channel.channelId,
            name = channel.title,
            thumbnailUrl = channel.thumbnailUrl,
            description = channel.description
        )
    }
}
