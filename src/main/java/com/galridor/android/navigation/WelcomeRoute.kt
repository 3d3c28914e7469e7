/*
 * Shows the welcome screen and handles its three actions. Login and Register push their routes,
 * while the guest action signs in with the device's ANDROID_ID. A local flag records that a guest
 * login was started here. Only then does a logged-in state start the onboarding check, and only
 * then are auth errors shown in a dialog.
 */
package com.galridor.android.navigation

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.auth.AuthErrorDialog
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.auth.WelcomeScreen

/**
 * 欢迎页路由：登录、注册或以游客身份（设备ID）进入
 */
@Composable
fun WelcomeRoute(
    authViewModel: AuthViewModel,
    navController: NavHostController,
    userPreferencesRepository: UserPreferencesRepository
) {
    val context = LocalContext.current
    val uiState by authViewModel.uiState.collectAsState()
    // Kept only for this composition, so it is false again whenever the route re-enters
    // composition.
    var guestLoginRequested by remember { mutableStateOf(false) }

    // Only a guest login started here moves on: right after a logout isLoggedIn is still true
    // until the session is cleared.
    LaunchedEffect(uiState.isLoggedIn) {
        if (uiState.isLoggedIn && guestLoginRequested) {
            checkOnboardingAndNavigate(navController, userPreferencesRepository)
        }
    }

    WelcomeScreen(
        onLogin = { navController.navigate(Screen.Login.route) },
        onRegister = { navController.navigate(Screen.Register.route) },
        onGuestLogin = {
            guestLoginRequested = true
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            authViewModel.guestLogin(deviceId ?: "")
        }
    )

    val errorMessage = uiState.errorMessage
    // Errors from attempts not started on this screen are not shown here.
    if (guestLoginRequested && errorMessage != null) AuthErrorDialog(errorMessage, authViewModel)
}
