package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.runBlocking

internal class ResetPasswordAccessToken(
    private val repository: UserPreferencesRepository
) : () -> String? {
    // Blocks the calling thread until the stored token has been read
    override fun invoke(): String? = runBlocking {
        // A new block is built on every call, so each call reads the repository again.
        ResetPasswordAccessTokenBlock(repository).invoke()
    }
}
