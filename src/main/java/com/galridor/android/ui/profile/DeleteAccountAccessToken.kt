package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.runBlocking

internal class DeleteAccountAccessToken(
    private val repository: UserPreferencesRepository
) : () -> String? {
    // Blocks the calling thread until the stored token has been read
    override fun invoke(): String? = runBlocking {
        // Reads through its own block, so it shares no state with the reset-password reader.
        DeleteAccountAccessTokenBlock(repository).invoke()
    }
}
