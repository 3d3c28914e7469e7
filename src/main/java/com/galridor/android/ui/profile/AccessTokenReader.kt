/*
 * Exposes the repository token read as a blocking no-argument function.
 */
package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository

import kotlinx.coroutines.runBlocking

internal class AccessTokenReader(
    private val repository: UserPreferencesRepository
) : () -> String? {
    /**
     * Blocks the caller until the suspending read returns.
     */
    override fun invoke(): String? =
        runBlocking { repository.getAccessToken() }
}
