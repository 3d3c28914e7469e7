/*
 * Shows errorMsg in a long-duration snackbar and suspends until it is dismissed or times out; the
 * result is ignored.
 */
package com.galridor.android.ui.video

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    errorMsg: String
) {
            snackbarHostState.showSnackbar(
        message = errorMsg,
        duration = SnackbarDuration.Long
    )
}
