package com.galridor.android.ui.video.subtitle

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds all lambda and composable instances for [SubtitleListView].
 */
object SubtitleListViewLambdas {

    internal var topSpacerItem: @Composable LazyItemScope.() -> Unit

    /** Bottom spacer item of the subtitle list. */
    internal var bottomSpacerItem: @Composable LazyItemScope.() -> Unit

    /**
     * Runs once when the object is first accessed, so both lambdas are created a single time and
     * every composition reuses the same instances.
     */
    init {
        topSpacerItem = topSpacerItemContent()
        bottomSpacerItem = { Spacer(Modifier.height(200.dp)) }
    }
}

/** Top spacer item of the subtitle list (zero height). */
internal fun topSpacerItemContent(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(0.dp)) }
