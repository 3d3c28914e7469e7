/*
 * Builds the Anki settings list as a LazyListScope lambda that adds four items in a fixed order:
 * study limits, card display, notifications, then the footnote. Only the study-limits item
 * receives the card type and the shared editable settings state.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiSettings

internal class AnkiSettingsListContent(
    private val cardType: AnkiCardType,
    private val editableSettings: MutableState<AnkiSettings?>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { with(AnkiStudyLimitsItem(cardType, editableSettings)) { invoke() } }
        lazyColumn.item { CardDisplaySectionItem() }
        lazyColumn.item { NotificationSectionItem() }
        lazyColumn.item { AnkiSettingsFootnote() }
    }
}
