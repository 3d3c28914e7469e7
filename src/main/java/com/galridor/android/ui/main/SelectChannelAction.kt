/*
 * Click action that writes its fixed channel into the shared selected-channel state;
 * ChannelItemContent keeps one per channel through remember.
 */
package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.Channel

internal class SelectChannelAction(
    private val channel: Channel,
    private val selectedChannel: MutableState<Channel?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedChannel.value = channel
    }
}
