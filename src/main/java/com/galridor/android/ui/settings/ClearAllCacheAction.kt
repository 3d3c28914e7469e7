package com.galridor.android.ui.settings

import androidx.compose.runtime.MutableState
import com.galridor.android.services.CacheFileInfo
import com.galridor.android.services.PodcastCacheService

/** Clears the whole cache, then resets the file list and total size and closes the confirmation. */
internal class ClearAllCacheAction(
    private val service: PodcastCacheService,
    private val cachedFilesState: MutableState<List<CacheFileInfo>>,
    private val totalCacheSizeState: MutableState<Long>,
    private val showClearAllConfirmationState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Runs first, so the state is reset only if clearAllCache returns without throwing.
        service.clearAllCache()
        // Set to empty and 0 directly, without asking the service again.
        cachedFilesState.value = emptyList()
        totalCacheSizeState.value = 0L
        showClearAllConfirmationState.value = false
    }
}
