/*
 * Writes each new text value into the shared password state that backs the field.
 */
package com.galridor.android.ui.auth

import androidx.compose.runtime.MutableState

internal class PasswordChangeHandler(private val
     password: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        password.value = newValue
    }
}
