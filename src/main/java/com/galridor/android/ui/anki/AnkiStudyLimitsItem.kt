/*
 * Builds a section of three sliders for one card type's study limits. Each slider reads its value
 * from the shared editable settings and, on change, writes a new settings object back into that
 * state, which recomposes the section. The settings must be non-null whenever this item is
 * composed, since every read uses !!.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiSettings

internal class AnkiStudyLimitsItem(
    private val cardType: AnkiCardType,
    private val editableSettings: MutableState<AnkiSettings?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsSection(
            title = "学习配额",
            cardType = cardType
        ) {
            // Slider floats are truncated by toInt before storing, so 12.9 becomes 12 new cards.
            SliderSetting(
                title = "每日新${getCardTypeLabel(cardType)}",
                value = getCurrentNewCardsPerDay(editableSettings.value!!, cardType).toFloat(),
                valueRange = 0f..50f,
                suggestion = getNewCardsSuggestion(cardType),
                onValueChange = {
                    editableSettings.value = editableSettings.value!!.updateNewCardsPerDay(
                        cardType,
                        it.toInt()
                    )
                }
            )

            // The value is written through updateReviewCardsPerDay for this card type only, like
            // the new-card limit above.
            SliderSetting(
                title = "每日${getCardTypeLabel(cardType)}复习上限",
                value = getCurrentReviewCardsPerDay(editableSettings.value!!, cardType).toFloat(),
                valueRange = 10f..200f,
                step = 10f,
                suggestion = getReviewCardsSuggestion(cardType),
                onValueChange = {
                    editableSettings.value = editableSettings.value!!.updateReviewCardsPerDay(
                        cardType,
                        it.toInt()
                    )
                }
            )

            // Unlike the two sliders above, learnAheadLimit is not keyed by card type; it is
            // updated by copy and displayed as minutes.
            SliderSetting(
                title = "提前学习时间",
                value = editableSettings.value!!.learnAheadLimit.toFloat(),
                valueRange = 5f..60f,
                step = 5f,
                valueDisplay = { "${it.toInt()} 分钟" },
                suggestion = "允许提前学习多久内到期的卡片",
                onValueChange = {
                    editableSettings.value = editableSettings.value!!.copy(learnAheadLimit = it.toInt())
                }
            )
        }
    }
}
