/*
 * Drives a two-step registration flow: the basic-info form saves its entries, then the
 * email-verification screen receives them along with the shared view model. The current step and
 * the saved data live in remembered state. The view model's login flag decides when success is
 * reported.
 */
package com.galridor.android.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onBackToWelcome: () -> Unit,
    authViewModel: AuthViewModel // 关键：非默认参数
) {
    // Starts at BasicInfo; remember keeps the step across recompositions but not once the screen
    // leaves composition.
    var step by remember { mutableStateOf<RegisterStep>(RegisterStep.BasicInfo) }
    var basicInfoData by remember { mutableStateOf<BasicInfoData?>(null) }

    val uiState by authViewModel.uiState.collectAsState()
    val isLoggedIn = uiState.isLoggedIn

    // 观察登录状态，成功后通知调用方
    LaunchedEffect(isLoggedIn) {
        // The effect restarts whenever the flag changes and also runs on first composition, so an
        // already logged-in state reports success at once.
        if (uiState.isLoggedIn) onRegisterSuccess()
    }

    when (step) {
        RegisterStep.BasicInfo -> {
            RegisterBasicInfoScreen(
                onNext = { username, wechat, password, confirmPassword, referralCode ->
                    basicInfoData = BasicInfoData(username, wechat, password, referralCode)
                    step = RegisterStep.EmailVerification
                },
                onBackToWelcome = onBackToWelcome
            )
        }
        RegisterStep.EmailVerification -> {
            // If no form has been submitted, this is null and nothing is shown.
            basicInfoData?.let { data ->
                RegisterEmailVerificationScreen(
                    username = data.username,
                    wechat = data.wechat,
                    password = data.password,
                    referralCode = data.referralCode,
                    onRegisterSuccess = onRegisterSuccess,
                    onBackToBasicInfo = { step = RegisterStep.BasicInfo },
                    authViewModel = authViewModel
                )
            }
        }
    }
}
