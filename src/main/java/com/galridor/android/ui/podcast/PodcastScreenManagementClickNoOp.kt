/*
 * A parameterless management-click callback that does nothing when invoked.
 */
package com.galridor.android.ui.podcast

internal object PodcastScreenManagementClickNoOp : () -> Unit {
    override fun invoke() {
    }
}
