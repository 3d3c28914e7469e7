/*
 * Returns the stored access token, or an empty string when the repository has none.
 */
package com.galridor.android.ui.video

import com.galridor.android.data.repository.UserPreferencesRepository

internal suspend fun loadAccessToken(userPreferencesRepository: UserPreferencesRepository): String {
    return userPreferencesRepository.getAccessToken() ?: ""
}
