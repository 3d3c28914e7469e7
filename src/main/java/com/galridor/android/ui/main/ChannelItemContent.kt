/*
 * Renders one lazy-list row as a channel avatar: the row index picks a channel from channels, and
 * the avatar's click action writes that channel into the shared selectedChannel state.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galridor.android.data.model.Channel
import com.galridor.android.ui.components.ChannelAvatar

class ChannelItemContent(
    private val channels: List<Channel>,
    private val selectedChannel: MutableState<Channel?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within channels, or this lookup throws.
        val channel = channels[index]
        ChannelAvatar(
            channel,
            // Rebuilds the click lambda only when the channel changes, so recompositions reuse one
            // instance.
            remember(channel) { SelectChannelAction(channel, selectedChannel) }
        )
    }
}
