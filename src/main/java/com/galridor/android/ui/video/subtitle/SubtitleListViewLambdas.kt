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
object `ComposableSingletons$SubtitleListViewKt` {

    internal var lambda_1: @Composable LazyItemScope.() -> Unit

    /** Bottom spacer item of the subtitle list. */
    internal var lambda_2: @Composable LazyItemScope.() -> Unit

    /**
     * Runs once when the object is first accessed, so both lambdas are created a single time and
     * every composition reuses the same instances.
     */
    init {
        lambda_1 = subtitleListViewLambda1()
        lambda_2 = { Spacer(Modifier.height(200.dp)) }
    }
}

/** Top spacer item of the subtitle list (zero height). */
internal fun subtitleListViewLambda1(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(0.dp)) }
