/*
 * Builds the Anki review destination. It reads the card type from the back stack arguments once,
 * creates an AnkiViewModel for this destination, and turns the screen's callbacks into navigation.
 * The two internal helpers are also used by the settings and stats routes.
 */
package com.galridor.android.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.ui.anki.AnkiReviewScreen
import com.galridor.android.viewmodel.AnkiViewModel

/**
 * Anki 复习页路由：cardType 参数是 AnkiCardType.apiValue
 */
@Composable
fun AnkiReviewRoute(userPreferencesRepository: UserPreferencesRepository, navController: NavHostController) {
    val cardType = rememberCardTypeArgument(navController, "cardType")
    AnkiReviewScreen(
        viewModel = ankiViewModel(userPreferencesRepository),
        cardType = cardType,
        userPreferencesRepository = userPreferencesRepository,
        onBack = { navController.popBackStack() },
        onNavigateToSettings = { navController.navigate("anki_settings/${cardType.apiValue}") },
        onNavigateToVideo = { videoId, videoTitle, platform, startTime ->
            navController.navigate(Screen.VideoDetail.createRoute(videoId, videoTitle, platform, startTime = startTime.toFloat()))
        }
    )
}

/** 路由参数里的卡片类型（进入时读一次，离开动画中不再变化） */
@Composable
internal fun rememberCardTypeArgument(navController: NavHostController, name: String): AnkiCardType = remember {
    // fromApiValue receives null when there is no entry or no argument. remember has no keys, so
    // the value stays fixed for this composition.
    AnkiCardType.fromApiValue(navController.currentBackStackEntry?.arguments?.getString(name))
}

/** 每个导航目的地各自持有一个 AnkiViewModel */
@Composable
internal fun ankiViewModel(userPreferencesRepository: UserPreferencesRepository): AnkiViewModel {
    val context = LocalContext.current.applicationContext
    // viewModel { } is scoped to the current ViewModelStoreOwner, so each destination gets its own
    // instance, built with the application context.
    return viewModel { AnkiViewModel(context, ApiConfig.ankiApiService, userPreferencesRepository) }
}
