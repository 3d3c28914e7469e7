package com.galridor.android.ui.auth

/**
 * UI state for authentication
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isInitializing: Boolean = true, // Starts true until initialization finishes
    val errorMessage: String? = null,
    val successMessage: String? = null
)
