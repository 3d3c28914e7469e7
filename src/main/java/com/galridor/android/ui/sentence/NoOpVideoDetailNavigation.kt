package com.galridor.android.ui.sentence

/**
 * Video-detail callback that ignores all four arguments and does nothing.
 */
internal object NoOpVideoDetailNavigation : (String, String, String, Double) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String, p4: Double) {}
}
