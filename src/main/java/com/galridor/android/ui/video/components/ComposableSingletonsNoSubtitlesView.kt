package com.galridor.android.ui.video.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Function3
import kotlin.Unit

object ComposableSingletonsNoSubtitlesView {

    /**
     * The integer is this lambda's group key and must stay distinct from its siblings' keys; false
     * creates the instance untracked, so it is not invalidated for recomposition.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -921130061,
        false, NoSubtitlesViewLambda1
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1276803548,
        false, NoSubtitlesViewLambda2
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        419744581,
        false, NoSubtitlesViewLambda3
    ) as Function3<RowScope, Composer, Int, Unit>
}
