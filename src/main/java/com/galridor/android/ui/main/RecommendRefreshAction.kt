/*
 * Runs a refresh. It raises isRefreshing, then calls fetchUserSubscriptions and refreshVideos in
 * that order, and lowers the flag once both calls have returned.
 */
package com.galridor.android.ui.main

import com.galridor.android.viewmodel.RecommendViewModel

import kotlinx.coroutines.CoroutineScope

private class RecommendRefreshAction(
    private val viewModel: RecommendViewModel,
    private val isRefreshing: androidx.compose.runtime.MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isRefreshing.value = true
        viewModel.fetchUserSubscriptions()
        viewModel.refreshVideos()
        isRefreshing.value = false
    }
}
