/*
 * Key function that returns null for every recommended video.
 */
package com.galridor.android.ui.main

import com.galridor.android.data.model.RecommendedVideo

object VideoItemsDefaultKey : Function1<RecommendedVideo, Void?> {
    override fun invoke(video: RecommendedVideo): Void? = null
}
