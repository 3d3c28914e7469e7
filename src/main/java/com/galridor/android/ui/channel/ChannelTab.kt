/*
 * Two channel-list tabs, each carrying the label text it shows.
 */
package com.galridor.android.ui.channel

enum class ChannelTab(val displayName: String) {
    RECOMMENDED("推荐频道"),
    MY_CHANNELS("我的频道")
}
