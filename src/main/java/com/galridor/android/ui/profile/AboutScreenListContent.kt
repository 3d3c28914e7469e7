/*
 * Builds the About screen's lazy list as three items in a fixed order: header, menu card, footer.
 * As a Function1 over LazyListScope, an instance can be passed wherever a LazyListScope lambda is
 * expected.
 */
package com.galridor.android.ui.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class AboutScreenListContent(
    private val appVersion: String,
    private val buildNumber: String,
    private val context: Context,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item { AboutScreenHeader(appVersion) }
        scope.item {
            // with() puts the card in scope so its LazyItemScope extension Content can be called.
            with(AboutScreenCardItem(appVersion, buildNumber, context, isCheckingUpdate, updateInfo, showUpdateDialog)) {
                Content()
            }
        }
        scope.item { aboutScreenFooter() }
    }
}
