/*
 * A callback that stores each error message it receives in shared state, overwriting the previous
 * one.
 */
package com.galridor.android.ui.podcast

import androidx.compose.runtime.MutableState

internal class PodcastScreenErrorSink(
    private val errorMessage: MutableState<String>
) : (String) -> Unit {
    override fun invoke(message: String) {
        errorMessage.value = message
    }
}
