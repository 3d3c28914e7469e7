/*
 * A callback that copies each boolean it receives into the shared loading state, so the last call
 * wins.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

internal class PodcastScreenLoadingFlagSink(
    private val isLoading: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        isLoading.value = value
    }
}
