/*
 * A shared parameterless click callback that does nothing when it is invoked.
 */
package com.galridor.android.ui.podcast

internal object PodcastChannelAvatarNoOp : () -> Unit {
    override fun invoke() {
    }
}
