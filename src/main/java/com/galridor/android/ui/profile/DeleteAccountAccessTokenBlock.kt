/*
 * Suspending read of the stored access token, run by DeleteAccountAccessToken inside runBlocking.
 */
package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository

internal class DeleteAccountAccessTokenBlock(
    private val repository: UserPreferencesRepository
) {
    suspend operator fun invoke(): String? = repository.getAccessToken()
}
