/*
 * Sets the shared edit-profile flag back to false when invoked.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

internal class HideEditProfile(
    private val showEditProfile: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditProfile.value = false
    }
}
