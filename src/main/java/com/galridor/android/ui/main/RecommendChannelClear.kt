/*
 * Clears the selected channel by setting the shared state to null when invoked.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.Channel

private class RecommendChannelClear(
    private val selectedChannel: androidx.compose.runtime.MutableState<Channel?>
) : () -> Unit {
    override fun invoke() {
        selectedChannel.value = null
    }
}
