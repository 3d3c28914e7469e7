/*
 * Callable that sets the shared showWeChatQR state to true; it never resets it.
 */
package com.galridor.android.ui.profile

import androidx.compose.runtime.MutableState

private class ProfileScreenWeChatAction(
  private val showWeChatQR: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {  showWeChatQR.value = true
  }
}
