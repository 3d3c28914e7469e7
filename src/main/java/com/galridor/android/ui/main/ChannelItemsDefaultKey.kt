/*
 * Key function that returns null for every channel it is given.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.Channel

object ChannelItemsDefaultKey : Function1<Channel, Void?> {
    override fun invoke(channel: Channel): Void? = null
}
