/*
 * Draws one search-history row for a lazy list: a history icon, the stored query text and a remove
 * button, then a thin divider. Each click handler is wrapped in a small callable object that holds
 * the query, so the row reports which query was tapped or removed.
 */
package com.galridor.android.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * invoke reads this list by index, so every index it receives must be in range of this list.
 */
class HistoryItemContent(
    private val items: List<Any?>,
    private val onHistoryItemClick: (String) -> Unit,
    private val onRemoveItem: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a String; any other type makes the cast throw
        // ClassCastException.
        val query = items[index] as String
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onHistoryItemClick, query) {
                        SearchHistoryItemClick(onHistoryItemClick, query)
                    }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White.copy(alpha = 0.6f)
            )

            // Weight 1 makes the text take the width left between the icon and the button, which
            // keeps the remove button at the row's end.
            Text(
                text = query,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp
            )

            IconButton(
                onClick = remember(onRemoveItem, query) {
                    SearchHistoryRemoveClick(onRemoveItem, query)
                },
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Remove",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White.copy(alpha = 0.5f)
                )
            }
        }

        // The divider is emitted after the Row rather than inside it, so it is placed below the
        // row instead of beside its children.
        Divider(
            thickness = 1.dp,
            color = Color.White.copy(alpha = 0.1f)
        )
    }
}
