package com.galridor.android.ui.main

/**
 * Accepts any five strings, the last two nullable, and ignores them all; returns Unit.
 */
internal object RecommendScreenNoOpLambda : Function5<String, String, String, String?, String?, Unit> {
    override fun invoke(p1: String, p2: String, p3: String, p4: String?, p5: String?) = Unit
}
