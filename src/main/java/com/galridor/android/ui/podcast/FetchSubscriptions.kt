/*
 * Requests the user's subscriptions, passing the access token with a "Token " prefix.
 */
package com.galridor.android.ui.podcast

import com.galridor.android.data.api.ApiConfig

suspend fun fetchSubscriptions(token: String) =
    ApiConfig.podcastApiService.getUserSubscriptions("Token $token")
