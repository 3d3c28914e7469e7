package com.galridor.android.navigation

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.services.ClipboardService
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.components.VideoLinkAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Composable
fun GalriDorNavigation(
    navController: androidx.navigation.NavHostController = rememberNavController(),
    authViewModel: AuthViewModel,
    userPreferencesRepository: UserPreferencesRepository,
    clipboardService: ClipboardService
) {
    val authState by authViewModel.uiState.collectAsState()
    
    // 如果还在初始化，显示启动屏幕
    if (authState.isInitializing) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // 黑色空白启动屏幕，不显示任何内容
        }
        // Returning here keeps the NavHost and the clipboard dialog from being built until
        // initialization ends, so startDestination is chosen from the settled isLoggedIn value.
        return
    }
    
    NavHost(
        navController = navController,
        startDestination = if (authState.isLoggedIn) Screen.Main.route else Screen.Welcome.route
    ) {
        // 认证相关页面
        composable(Screen.Welcome.route) {
            WelcomeRoute(authViewModel, navController, userPreferencesRepository)
        }
        
        composable(Screen.Login.route) {
            LoginRoute(authViewModel, navController, userPreferencesRepository)
        }
        composable(Screen.Register.route) {
            RegisterRoute(authViewModel, navController, userPreferencesRepository)
        }
        
        composable(Screen.Onboarding.route) {
            OnboardingRoute(navController, userPreferencesRepository)
        }
        
        // 主要页面
        composable(Screen.Main.route) {
            MainRoute(authViewModel, userPreferencesRepository, navController)
        }
        
        // Settings页面
        composable(Screen.Settings.route) {
            SettingsRoute(navController)
        }
        
        // 播客存储页面
        composable(Screen.PodcastStorage.route) {
            PodcastStorageRoute(navController)
        }
        
        // Anki复习页面
        composable(
            route = Screen.AnkiReview.route,
            arguments = listOf(navArgument("cardType") { type = NavType.StringType })
        ) {
            // The argument name must match the placeholder in Screen.AnkiReview.route.
            AnkiReviewRoute(userPreferencesRepository, navController)
        }
        
        // Anki统计页面
        composable(Screen.AnkiStats.route) {
            AnkiStatsRoute(userPreferencesRepository, navController)
        }
        
        // Anki卡片类型设置页面
        composable(
            route = "anki_settings/{card_type}",
            arguments = listOf(navArgument("card_type") { type = NavType.StringType })
        ) {
            AnkiSettingsRoute(userPreferencesRepository, navController)
        }
        
        // 视频详情页面
        composable(
            route = Screen.VideoDetail.route,
            arguments = listOf(
                navArgument("videoId") { type = NavType.StringType },
                navArgument("videoTitle") { type = NavType.StringType },
                navArgument("platform") { type = NavType.StringType },
                navArgument("channelId") { 
                    type = NavType.StringType
                    // The clipboard path always passes null for channelId and channelName.
                    nullable = true
                },
                navArgument("channelName") { 
                    type = NavType.StringType
                    nullable = true
                },
                navArgument("startTime") { 
                    type = NavType.FloatType
                    // Routes that omit startTime open at 0 seconds.
                    defaultValue = 0f
                }
            )
        ) {
            VideoDetailRoute(userPreferencesRepository, navController)
        }
        
    }
    
    // 剪贴板视频链接检测弹窗
    if (clipboardService.showVideoLinkAlert && clipboardService.detectedVideoURL != null) {
        VideoLinkAlertDialog(
            url = clipboardService.detectedVideoURL!!,
            onOpenVideo = { 
                val url = clipboardService.detectedVideoURL!!
                val title = clipboardService.detectedVideoTitle ?: "视频"
                
                android.util.Log.d("ClipboardNavigation", "用户点击打开视频: $url")
                
                // 标记URL为已处理
                clipboardService.markURLAsProcessed(url)
                
                // 检测是否是B站短链接，需要特殊处理
                if (url.contains("b23.tv")) {
                    android.util.Log.d("ClipboardNavigation", "检测到B站短链接，提取标识符")
                    
                    // 从URL中提取可用的标识符用于路由
                    val cleanedUrl = url.replace("https://", "").replace("http://", "")
                    android.util.Log.d("ClipboardNavigation", "短链接标识符: $cleanedUrl")
                    
                    // B站视频路由 - 使用去掉协议前缀的短链接作为标识符
                    navController.navigate(Screen.VideoDetail.createRoute(cleanedUrl, title, "bilibili", null, null))
                } else {
                    // 普通链接，直接提取视频ID
                    val (videoId, platform) = extractVideoIdAndPlatform(url)
                    // If the URL matches neither platform, or no id is found, nothing opens, but
                    // the link is still cleared below and the dialog closes.
                    if (videoId != null && platform != null) {
                        // 直接导航到VideoDetail
                        navController.navigate(Screen.VideoDetail.createRoute(videoId, title, platform, null, null))
                    }
                }
                
                clipboardService.clearDetectedLink()
            },
            onDismiss = { 
                // 用户取消时也标记为已处理
                clipboardService.detectedVideoURL?.let { url ->
                    clipboardService.markURLAsProcessed(url)
                }
                clipboardService.clearDetectedLink()
            }
        )
    }
}

/**
 * 从URL中提取视频ID和平台信息
 */
private fun extractVideoIdAndPlatform(url: String): Pair<String?, String?> {
    return when {
        // These are substring tests, so a URL containing both hosts is treated as YouTube.
        url.contains("youtube.com") || url.contains("youtu.be") -> {
            val videoId = extractYouTubeVideoId(url)
            videoId to "youtube"
        }
        // From the clipboard dialog, b23.tv links are handled earlier, so only bilibili.com URLs
        // reach this branch from there.
        url.contains("bilibili.com") || url.contains("b23.tv") -> {
            val videoId = extractBilibiliVideoId(url)
            videoId to "bilibili"
        }
        else -> null to null
    }
}

/**
 * 提取YouTube视频ID
 */
private fun extractYouTubeVideoId(url: String): String? {
    // Patterns are tried in order and the first match wins. Group 1 stops at &, ?, # or newline,
    // e.g. "youtu.be/abc123?t=5" gives "abc123". The watch pattern only matches when v= directly
    // follows "watch?".
    val regexPatterns = listOf(
        "(?:youtube\\.com/watch\\?v=|youtu\\.be/)([^&\\n?#]+)",
        "youtube\\.com/embed/([^&\\n?#]+)",
        "youtube\\.com/v/([^&\\n?#]+)"
    )
    
    for (pattern in regexPatterns) {
        val regex = Regex(pattern, RegexOption.IGNORE_CASE)
        val matchResult = regex.find(url)
        if (matchResult != null && matchResult.groupValues.size > 1) {
            return matchResult.groupValues[1]
        }
    }
    return null
}

/**
 * 提取Bilibili视频ID
 */
private fun extractBilibiliVideoId(url: String): String? {
    // The match is case-sensitive on "BV" and only the first occurrence is returned, e.g.
    // "bilibili.com/video/BV1ab2CD3?p=2" gives "BV1ab2CD3".
    val regex = Regex("BV[a-zA-Z0-9]+")
    return regex.find(url)?.value
}

/**
 * 检查Token是否有效，然后检查引导状态，最后决定导航方向
 */
private fun checkOnboardingAndNavigate(
    navController: androidx.navigation.NavHostController, 
    userPreferencesRepository: UserPreferencesRepository
) {
    // This scope is not tied to any composition or lifecycle. Every NavController and Toast call
    // below is switched to Dispatchers.Main.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            delay(100)
            
            val token = runBlocking { 
                com.galridor.android.util.tokenManager.readToken(userPreferencesRepository)
            }
            
            // Only a missing token or a 401 response sends the user back to Welcome. Every other
            // failure ends on Main.
            if (token == null) {
                Log.e("Navigation", "❌ Token为空，无法检查引导状态")
                withContext(Dispatchers.Main) {
                    android.widget.Toast.makeText(
                        navController.context,
                        "认证失败，请重新登录",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    navController.navigate(Screen.Welcome.route) {
                        // popUpTo(0) with inclusive clears the whole back stack, so Back cannot
                        // return to the auth screens. The same pattern is used for every outcome
                        // below.
                        popUpTo(0) { inclusive = true }
                    }
                }
                return@launch
            }
            
            Log.d("Navigation", "检查引导状态...")
            
            val api = com.galridor.android.data.api.ApiConfig.onboardingApiService
            // The server expects the header in the form "Token <value>".
            val response = api.getOnboardingStatus("Token $token")
            
            withContext(Dispatchers.Main) {
                if (response.isSuccessful && response.body() != null) {
                    val status = response.body()!!
                    
                    // hasSkipped takes precedence over shouldShowTutorial. When neither is set,
                    // onboarding counts as done.
                    if (status.hasSkipped) {
                        Log.d("Navigation", "用户已跳过引导，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else if (status.shouldShowTutorial) {
                        Log.d("Navigation", "显示引导页面")
                        navController.navigate(Screen.Onboarding.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else {
                        Log.d("Navigation", "引导已完成，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                } else {
                    Log.e("Navigation", "引导状态检查失败: ${response.code()}")
                    if (response.code() == 401) {
                        // Token失效，显示提示并跳转登录页
                        android.widget.Toast.makeText(
                            navController.context,
                            "登录已过期，请重新登录",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                        navController.navigate(Screen.Welcome.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    } else {
                        // API失败但不是401，默认进入主页面
                        Log.d("Navigation", "API请求失败但Token有效，进入主页面")
                        navController.navigate(Screen.Main.route) {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Navigation", "❌ 检查引导状态异常: ${e.message}", e)
            withContext(Dispatchers.Main) {
                // 发生异常时，显示错误并进入主页面
                android.widget.Toast.makeText(
                    navController.context,
                    "网络连接异常，已进入应用",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                navController.navigate(Screen.Main.route) {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
    }
}
