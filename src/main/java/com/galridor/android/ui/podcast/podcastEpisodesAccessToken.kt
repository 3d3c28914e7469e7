/*
 * Reads the access token from the repository while suspended; a null result passes straight
 * through.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 获取 access token
 */
suspend fun podcastEpisodesAccessToken(repository: UserPreferencesRepository): String? {
    return repository.getAccessToken()
}
