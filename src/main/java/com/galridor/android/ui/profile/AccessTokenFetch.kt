/*
 * Reads the stored access token by suspending on the repository.
 */
package com.galridor.android.ui.profile

import com.galridor.android.data.repository.UserPreferencesRepository

internal suspend fun fetchAccessToken(repository: UserPreferencesRepository): String? =
    repository.getAccessToken()
