package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.galridor.android.data.model.Channel
import com.galridor.android.ui.components.ChannelAvatar

class ChannelItemContent(
    private val `$channels`: List<Channel>,
    private val `$selectedChannel$delegate`: MutableState<Channel?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Draws one channel avatar whose click selects that channel.
     */
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed1: Int) {
        var changed1 = changed1
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Compose change flags for the item scope and index arguments
        if (changed1 and 14 == 0) changed1 = changed1 or (if (composer.changed(item)) 4 else 2)
        // Same rule for index: 0x20 if it changed, 0x10 if not, unless the caller already set it.
        if (changed1 and 112 == 0) changed1 = changed1 or (if (composer.changed(index)) 0x20 else 0x10)
        // Returns early when the flags equal 146 and the composer is skipping; no trace events are
        // then emitted.
        if ((changed1 and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321, changed1, -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
            )
        }
        // Throws IndexOutOfBoundsException if index is outside channels.
        val channel = `$channels`[index]
        ChannelAvatar(
            channel,
            run {
                // Start and end of this group must stay paired, or the composer's slot table goes
                // out of step.
                composer.startReplaceableGroup(1907965692)
                val invalid = composer.changed(channel)
                var remembered = composer.rememberedValue()
                // Rebuilds the click lambda only when the channel changes or nothing is remembered
                // yet, so recompositions reuse one instance.
                if (invalid || remembered === Composer.Companion.Empty) {
                    val value = SelectChannelLambda(channel, `$selectedChannel$delegate`)
                    composer.updateRememberedValue(value)
                    remembered = value
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                remembered as Function0<Unit>
            },
            null,
            composer,
            (changed1 and 14) shr 3 and 14,
            4
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
