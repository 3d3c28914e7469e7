/*
 * Writes each new text value into the shared email-or-username state that backs the field.
 */
package com.galridor.android.ui.auth

import androidx.compose.runtime.MutableState

internal class EmailOrUsernameChangeHandler(private val
     emailOrUsername: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        emailOrUsername.value = newValue
    }
}
