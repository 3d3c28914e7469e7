/*
 * Wraps the view model's clearError call as a no-argument callback.
 */
package com.galridor.android.ui.video

/**
 * Clear error action
 */
internal class ClearErrorAction(
    private val viewModel: VideoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearError()
    }
}
