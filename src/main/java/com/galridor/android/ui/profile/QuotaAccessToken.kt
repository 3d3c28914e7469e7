package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * Reads the stored access token for the quota manager.
 */
internal suspend fun quotaAccessToken(
    repository: UserPreferencesRepository
): String? = repository.getAccessToken()
