/*
 * Names the two registration steps that RegisterScreen switches between.
 */
package com.galridor.android.ui.auth

sealed class RegisterStep {
    object BasicInfo : RegisterStep()
    object EmailVerification : RegisterStep()
}
