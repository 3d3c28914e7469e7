/*
 * Formats a slider value by truncating it toward zero, so 12.7f becomes "12 张".
 */
package com.galridor.android.ui.anki

internal object AnkiSettingsSliderFormatter : (Float) -> String {
    override fun invoke(value: Float): String = "${value.toInt()} 张"
}
