/*
 * Suspends to fetch the repository's access token; a null result reaches the caller unchanged.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 获取 access token
 */
suspend fun subscriptionsAccessToken(repository: UserPreferencesRepository): String? {
    return repository.getAccessToken()
}
