/*
 * Implements a string callback that discards its argument and does nothing.
 */
package com.galridor.android.ui.anki

private class NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
