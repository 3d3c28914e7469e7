/*
 * Ignores its Boolean argument and can fill any (Boolean) -> Unit callback that needs no effect.
 */
package com.galridor.android.ui.main

internal object StudyScreenNoOp : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
