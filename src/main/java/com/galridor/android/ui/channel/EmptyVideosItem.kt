/*
 * Shows the empty-videos view as a lazy-list item, reading the error message from State during
 * composition. Retry asks ChannelDetailViewModel to reload the videos for the captured channel's
 * id.
 */
package com.galridor.android.ui.channel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galridor.android.data.model.Channel
import com.galridor.android.viewmodel.ChannelDetailViewModel

internal class EmptyVideosItem(
    private val errorMessage: State<String?>,
    private val viewModel: ChannelDetailViewModel,
    private val channel: Channel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                            EmptyVideosView(
                                errorMessage = errorMessage.value,
                                onRetryClick = { viewModel.loadVideos(channel.id) }
                            )
                        }
}
