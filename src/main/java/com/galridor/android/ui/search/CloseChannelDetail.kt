/*
 * Closes the channel detail screen and clears the channel ID and name that ChannelClick saved, so
 * a later ChannelVideoClick would find selectedChannelId null.
 */
package com.galridor.android.ui.search

import androidx.compose.runtime.MutableState

internal class CloseChannelDetail(private val showChannelDetail: MutableState<Boolean>,
                                  private val selectedChannelId: MutableState<String?>,
                                  private val selectedChannelName: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        showChannelDetail.value = false
        selectedChannelId.value = null
        selectedChannelName.value = null
    }
}
