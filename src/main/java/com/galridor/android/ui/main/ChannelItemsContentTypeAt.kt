/*
 * Maps a list index to the content type that contentType gives for the channel at that index.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.Channel

class ChannelItemsContentTypeAt(
    private val contentType: Function1<Channel, Any?>,
    private val channels: List<Channel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(channels[index])
}
