/*
 * Rebuilds the video detail screen from the arguments of the current back stack entry, filling in
 * defaults for anything missing. Back pops this entry.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.video.VideoDetailScreen

/**
 * 视频详情页路由：读取 Screen.VideoDetail 的路由参数并显示 VideoDetailScreen
 */
@Composable
fun VideoDetailRoute(
    userPreferencesRepository: UserPreferencesRepository,
    navController: NavHostController
) {
    // When there is no entry or no arguments, the defaults below apply, such as "youtube" for the
    // platform.
    val arguments = navController.currentBackStackEntry?.arguments
    // Bundle.getFloat returns 0f for an absent startTime key; the value is widened to Double for
    // the screen.
    VideoDetailScreen(
        videoId = arguments?.getString("videoId") ?: "",
        videoTitle = arguments?.getString("videoTitle") ?: "",
        videoPlatform = arguments?.getString("platform") ?: "youtube",
        repository = userPreferencesRepository,
        onNavigateBack = { navController.popBackStack() },
        channelId = arguments?.getString("channelId"),
        channelName = arguments?.getString("channelName"),
        startTime = (arguments?.getFloat("startTime") ?: 0f).toDouble(),
        initialSearchWord = arguments?.getString("initialSearchWord"),
        initialSearchMode = arguments?.getString("initialSearchMode")
    )
}
