/*
 * Suspendable action that ignores its coroutine scope and reports true through the supplied result
 * callback.
 */
package com.galridor.android.ui.video.components

import kotlinx.coroutines.CoroutineScope

internal class DeletePhraseReportTrue(
    private val onResult: (Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onResult(true)
    }
}
