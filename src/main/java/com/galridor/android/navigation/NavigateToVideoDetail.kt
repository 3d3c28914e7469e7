/*
 * Turns a five-argument callback into navigation to the video detail screen.
 */
package com.galridor.android.navigation

import androidx.navigation.NavHostController

internal class NavigateToVideoDetail(
    private val navController: NavHostController
) : (String, String, String, String?, String?) -> Unit {
    override fun invoke(
        videoId: String,
        videoTitle: String,
        platform: String,
        initialSearchWord: String?,
        initialSearchMode: String?
    ) {
        // Arguments go to createRoute by name, so the three required strings cannot be passed in
        // the wrong order here; the two search values may be null.
        navController.navigate(
            Screen.VideoDetail.createRoute(
                videoId = videoId,
                videoTitle = videoTitle,
                platform = platform,
                initialSearchWord = initialSearchWord,
                initialSearchMode = initialSearchMode
            )
        )
    }
}
