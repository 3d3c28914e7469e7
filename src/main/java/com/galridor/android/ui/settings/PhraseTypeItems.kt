/*
 * Renders the phrase-type section of settings as a translucent rounded card with a heading and one
 * clickable row per option. Each option pair supplies a key (first) and a label (second). The key
 * is checked against the selected set, and the label is shown as the row text. Clicking a row runs
 * a TogglePhraseType built for that key, which writes the updated set through the manager. The
 * icons read types.value, so they redraw when that state changes.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.manager.SettingsManager

/**
 * The order of phraseTypeOptions sets the row order; types holds the keys that are currently
 * selected.
 */
internal class PhraseTypeItems(
    private val phraseTypeOptions: List<Pair<String, String>>,
    private val settingsManager: SettingsManager,
    private val types: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("短语类型", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            for (opt in phraseTypeOptions) {
                // A new TogglePhraseType is built on each recomposition. It reads types.value when
                // clicked, not when built, so each toggle starts from the current set.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = TogglePhraseType(
                            opt.first,
                            settingsManager,
                            types
                        ))
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        opt.second,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // Selected keys show a filled check icon in a fixed accent color, and
                    // unselected keys show a plain circle in 40% white. Both checks test the same
                    // key against the same state read.
                    Icon(
                        if (types.value.contains(opt.first)) Icons.Default.CheckCircle else Icons.Default.Circle,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (types.value.contains(opt.first)) Color(0xFF1DB954) else Color.White.copy(
                            alpha = 0.4f
                        )
                    )
                }
            }
        }
    }
}
