/*
 * Lists the cached files from the shared list state in a lazy column; each row's delete callback
 * only stores that file's episodeUuid in the shared delete-confirmation state and deletes nothing
 * itself.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galridor.android.services.CacheFileInfo

/** LazyColumn of PodcastCacheView listing the cached files; deleting one asks for confirmation first. */
internal class CachedFilesListContent(
    private val cachedFilesState: MutableState<List<CacheFileInfo>>,
    private val showDeleteConfirmationState: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        LazyColumn {
            // An empty list produces no rows.
            val list = cachedFilesState.value
            items(list) { info ->
                CachedFileItem(info, { showDeleteConfirmationState.value = info.episodeUuid })
            }
        }
    }
}
