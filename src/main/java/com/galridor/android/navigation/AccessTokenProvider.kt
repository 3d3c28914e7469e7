/*
 * Supplies the stored access token as a plain function, blocking the calling thread with
 * runBlocking until the repository lookup returns.
 */
package com.galridor.android.navigation

import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.runBlocking

/**
 * 文件功能说明：访问令牌(AccessToken)提供者。
 */
internal class AccessTokenProvider(
    private val userPreferencesRepository: UserPreferencesRepository
) : () -> String? {
    override fun invoke(): String? = runBlocking {
        userPreferencesRepository.getAccessToken()
    }
}
