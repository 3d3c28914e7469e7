package com.galridor.android.ui.main

import androidx.compose.runtime.MutableState

internal class ClosePodcastSearchLambda(private val `$showPodcastSearch$delegate`: MutableState<Boolean>) : Function0<Unit> {
    /**
     * Only hides the search view; selections made elsewhere stay as they are.
     */
    override fun invoke() {
        `$showPodcastSearch$delegate`.value = false
    }
}
