/*
 * Renders one settings-list entry: a translucent rounded card holding a heading and a three-column
 * grid of difficulty cells. Each name in allDifficulties becomes one grid cell, drawn by
 * DifficultyItemContent. That function receives the full list, the selected-set state, the manager
 * and the cell's index and name. Any reading or changing of the selection happens inside
 * DifficultyItemContent; this class only lays out the card and grid.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.manager.SettingsManager

internal class DifficultyItem(
    private val allDifficulties: List<String>,
    private val difficulties: State<Set<String>>,
    private val settingsManager: SettingsManager,
) {
    /**
     * The scope parameter is not read here; it only ties the call to a lazy list item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("难度等级", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The fixed 80 dp height gives this nested lazy grid bounded constraints inside the
            // outer lazy list, which Compose requires. Rows that do not fit in 80 dp scroll inside
            // the grid, for example a third row when there are seven or more difficulties.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.height(80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The index and name come from allDifficulties in list order, so that order sets
                // the cell order, left to right and then top to bottom.
                itemsIndexed(allDifficulties) { index, diff ->
                    DifficultyItemContent(
                        allDifficulties,
                        difficulties,
                        settingsManager,
                        index,
                        diff
                    )
                }
            }
        }
    }
}
