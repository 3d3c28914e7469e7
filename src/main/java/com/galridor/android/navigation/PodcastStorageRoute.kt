/*
 * Shows the podcast cache page; dismissing it pops this entry.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galridor.android.ui.settings.PodcastCacheView

/**
 * 播客存储页面：返回时退出此页
 */
@Composable
fun PodcastStorageRoute(navController: NavHostController) {
    PodcastCacheView(onDismiss = { navController.popBackStack() })
}
