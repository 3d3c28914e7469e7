/*
 * Suspending token read, which ResetPasswordAccessToken wraps in runBlocking for callers that
 * cannot suspend.
 */
package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository

internal class ResetPasswordAccessTokenBlock(
    private val repository: UserPreferencesRepository
) {
    suspend operator fun invoke(): String? = repository.getAccessToken()
}
