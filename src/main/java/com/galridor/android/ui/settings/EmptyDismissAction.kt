package com.galridor.android.ui.settings

/** Default dismiss action of PodcastCacheView; does nothing. */
internal object EmptyDismissAction : () -> Unit {
    /**
     * Empty, so dismissing does nothing unless another action is supplied.
     */
    override fun invoke() {}
}
