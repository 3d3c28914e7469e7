/*
 * Returns the stored access token from the preferences repository, or null when it yields none.
 */
package com.galridor.android.navigation

import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 获取 Token
 */
internal suspend fun loadAccessToken(repository: UserPreferencesRepository): String? {
    return repository.getAccessToken()
}
