/*
 * Returns the id of the given search result, typed as Any?.
 */
package com.galridor.android.ui.search

import com.galridor.android.data.api.YouTubeSearchResult

internal object VideoIdSelector : (YouTubeSearchResult) -> Any? {
    override operator fun invoke(video: YouTubeSearchResult): Any? = video.id
}
