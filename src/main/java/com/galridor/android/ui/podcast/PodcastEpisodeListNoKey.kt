/*
 * A key function that returns null for every item passed in.
 */
package com.galridor.android.ui.podcast

public object PodcastEpisodeListNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
