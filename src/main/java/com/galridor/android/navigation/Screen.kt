/*
 * Defines each destination's route pattern. The two destinations that take parameters also build
 * concrete routes, encoding every value with Uri.encode so it survives as a path segment or query
 * value.
 */
package com.galridor.android.navigation

import android.net.Uri

/**
 * 导航路由
 */
sealed class Screen(val route: String) {
    object Welcome : Screen("welcome")
    object Login : Screen("login")
    object Register : Screen("register")
    object Onboarding : Screen("onboarding")
    object Main : Screen("main")
    object Settings : Screen("settings")
    object PodcastStorage : Screen("podcast_storage")
    object AnkiStats : Screen("anki_stats")

    object AnkiReview : Screen("anki_review/{cardType}") {
        /**
         * Uri.encode turns "/" into %2F, so a card type always stays a single path segment.
         */
        fun createRoute(cardType: String): String = "anki_review/${Uri.encode(cardType)}"
    }

    object VideoDetail : Screen(
        "video_detail/{videoId}/{videoTitle}/{platform}" +
            "?channelId={channelId}&channelName={channelName}&startTime={startTime}" +
            "&initialSearchWord={initialSearchWord}&initialSearchMode={initialSearchMode}"
    ) {
        /** Every value is encoded, so a title or a b23.tv id holding "/" still makes one route. */
        fun createRoute(
            videoId: String,
            videoTitle: String,
            platform: String,
            channelId: String? = null,
            channelName: String? = null,
            startTime: Float = 0f,
            initialSearchWord: String? = null,
            initialSearchMode: String? = null
        ): String {
            // Null optionals are skipped, but startTime is never null, so the query always carries
            // it; for example, startTime 12.5f with nothing else gives "startTime=12.5".
            val optional = listOf(
                "channelId" to channelId,
                "channelName" to channelName,
                "startTime" to startTime.toString(),
                "initialSearchWord" to initialSearchWord,
                "initialSearchMode" to initialSearchMode
            ).filter { it.second != null }.joinToString("&") { "${it.first}=${Uri.encode(it.second)}" }
            // Since startTime is always present, the text after "?" is never empty.
            return "video_detail/${Uri.encode(videoId)}/${Uri.encode(videoTitle)}/${Uri.encode(platform)}?$optional"
        }
    }
}
