/*
 * Key function that returns each video item's id as its list key.
 */
package com.galridor.android.ui.video

internal object VideoIdKey : (VideoItem) -> Any {
    override fun invoke(item: VideoItem): Any = item.id
}
