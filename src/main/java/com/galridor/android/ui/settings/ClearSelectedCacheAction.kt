/*
 * Carries out a confirmed single-file deletion: it deletes the cache for the stored episode id,
 * reloads the list and total size from the service, then clears the id to close the confirmation.
 */
package com.galridor.android.ui.settings

import androidx.compose.runtime.MutableState
import com.galridor.android.services.CacheFileInfo
import com.galridor.android.services.PodcastCacheService

/** Deletes the cached episode awaiting confirmation, then refreshes the file list and total size. */
internal class ClearSelectedCacheAction(
    private val service: PodcastCacheService,
    private val showDeleteConfirmationState: MutableState<String?>,
    private val cachedFilesState: MutableState<List<CacheFileInfo>>,
    private val totalCacheSizeState: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // A pending id is required here, because a null state makes this line throw.
        service.deleteCache(showDeleteConfirmationState.value!!)
        cachedFilesState.value = service.getAllCachedFiles()
        totalCacheSizeState.value = service.getCacheSize()
        showDeleteConfirmationState.value = null
    }
}
