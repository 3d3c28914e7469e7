/*
 * Wraps the view model's fetchPhraseDetail as a no-argument callable for callbacks.
 */
package com.galridor.android.ui.phrase

/**
 * 获取短语详情操作
 */
internal class FetchPhraseDetailAction(private val viewModel: PhraseDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.fetchPhraseDetail()
    }
}
