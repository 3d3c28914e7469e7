/*
 * Stateless favorite-toggle callback whose invoke returns without any effect.
 */
package com.galridor.android.ui.word

object NoOpToggleFavorite : () -> Unit {
        override fun invoke() {
        }
    }
