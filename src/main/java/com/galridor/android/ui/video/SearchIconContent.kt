/*
 * Draws the white search-toggle icon, choosing its image and accessibility description from the
 * shared search visibility flag.
 */
package com.galridor.android.ui.video

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class SearchIconContent(private val showSearch: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // While search is open it shows a close icon, so the same button also closes search;
        // otherwise it shows a search icon.
        Icon(
            imageVector = if (showSearch.value) Icons.Default.Close else Icons.Default.Search,
            contentDescription = if (showSearch.value) "关闭搜索" else "搜索",
            tint = Color.White
        )
    }
}
