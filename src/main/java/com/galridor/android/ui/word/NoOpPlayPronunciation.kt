/*
 * Stateless pronunciation callback whose invoke does nothing when called.
 */
package com.galridor.android.ui.word

object NoOpPlayPronunciation : () -> Unit {
        override fun invoke() {
        }
    }
