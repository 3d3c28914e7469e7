/*
 * Renders the channel header as a lazy-list item and turns a subscribe click into a
 * ChannelSubscription, which it passes to ChannelManagementViewModel.toggleChannelSubscription.
 * The two State fields are read during composition. The click handler reads channelInfo again, so
 * the subscription uses whatever info is loaded when the click happens, not when the header was
 * drawn. Both branches pass the same fixed literals and differ only in where the title,
 * description, thumbnail and subscriber count come from.
 */
package com.galridor.android.ui.channel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galridor.android.data.api.ChannelInfo
import com.galridor.android.data.api.ChannelSubscription
import com.galridor.android.data.model.Channel
import com.galridor.android.viewmodel.ChannelManagementViewModel

/**
 * isSubscribed is a plain Boolean fixed at construction, unlike the two State fields, so a new
 * status appears only when a new ChannelHeaderItem is built.
 */
internal class ChannelHeaderItem(
    private val channel: Channel,
    private val isSubscribed: Boolean,
    private val channelInfo: State<ChannelInfo?>,
    private val isLoading: State<Boolean>,
    private val channelManagementViewModel: ChannelManagementViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                        ChannelHeader(
                            channel = channel,
                            channelInfo = channelInfo.value,
                            isLoading = isLoading.value,
                            isSubscribed = isSubscribed,
                            onSubscribeClick = {
                                val info = channelInfo.value
                                // Prefer the loaded channel info; fall back to the basic channel data
                                val subscription = if (info != null) {
                                    // With loaded info, channel.id fills the first two arguments,
                                    // and the title, description, thumbnail URL and subscriber
                                    // count come from info.
                                    ChannelSubscription(
                                        channel.id,
                                        channel.id,
                                        info.title,
                                        info.description,
                                        "youtube",
                                        "YouTube",
                                        "youtube",
                                        info.thumbnailURL,
                                        null,
                                        info.subscriberCount,
                                        "",
                                        false,
                                        0
                                    )
                                } else {
                                    // Without info, a null description or thumbnailUrl on the
                                    // Channel becomes an empty string, while the name and
                                    // subscriberCount pass through unchanged.
                                    ChannelSubscription(
                                        channel.id,
                                        channel.id,
                                        channel.name,
                                        channel.description ?: "",
                                        "youtube",
                                        "YouTube",
                                        "youtube",
                                        channel.thumbnailUrl ?: "",
                                        null,
                                        channel.subscriberCount,
                                        "",
                                        false,
                                        0
                                    )
                                }
                                channelManagementViewModel.toggleChannelSubscription(subscription)
                            }
                        )
    }
}
