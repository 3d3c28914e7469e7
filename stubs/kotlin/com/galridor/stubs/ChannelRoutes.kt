// Stand-in (see StubServer.kt) for the backend's recommended videos (the list an admin keeps,
// Store.recommendedVideoIds), preset channels and channel
// subscriptions, for RapidAPI YouTube138 (search, a channel's videos, a channel's details) and for
// the YouTube Data API v3 (a Google account's subscriptions, channel statistics). Every answer is
// read from Catalog.kt and from the state kept here: each user's subscribed channels, and each
// Google access token's YouTube subscriptions (set with Store.youtubeAccount).
package com.galridor.stubs

import java.util.concurrent.ConcurrentHashMap

/** The channel ids that the Google account holding `accessToken` subscribes to on YouTube. */
fun Store.youtubeAccount(accessToken: String): MutableList<String> =
    shared("youtubeAccounts") { ConcurrentHashMap<String, MutableList<String>>() }
        .getOrPut(accessToken) { java.util.Collections.synchronizedList(mutableListOf()) }

/** The user's subscribed channels on the backend, by channel id, as the backend lists them. */
fun User.channelSubscriptions(): MutableMap<String, Map<String, Any?>> =
    area("channelSubscriptions") { ConcurrentHashMap<String, Map<String, Any?>>() }

/** The videos an admin recommends, newest first at the start: every non-podcast video of the data set. */
fun Store.recommendedVideoIds(): MutableList<String> = shared("recommendedVideos") {
    java.util.Collections.synchronizedList(
        Catalog.videos.filter { it.platform != "podcast" }.sortedByDescending { it.publishedAt }.map { it.videoId }.toMutableList()
    )
}

/** Subscribes `user` on the backend to a channel of the data set, as the toggle call does. */
fun StubServer.subscribeChannel(user: User, channelId: String) {
    user.channelSubscriptions()[channelId] = subscriptionJson(channel(channelId)!!, baseUrl, java.time.Instant.now().toString())
}

private fun Store.youtubeAccountOrNull(accessToken: String): List<String>? =
    shared("youtubeAccounts") { ConcurrentHashMap<String, MutableList<String>>() }[accessToken]

/** A channel of the data set: its id, name and videos. */
private class CatalogChannel(val id: String, val name: String, val videos: List<CatalogVideo>) {
    val views: Long get() = videos.sumOf { it.viewCount }
    val subscribers: Long get() = views / 10
    val description: String get() = "$name: ${videos.size} videos about ${videos.joinToString(", ") { it.title.lowercase() }}."
}

private fun channels(platform: String = "youtube"): List<CatalogChannel> =
    Catalog.videos.filter { it.platform == platform }.groupBy { it.channelId }
        .map { (id, videos) -> CatalogChannel(id, videos.first().channelName, videos) }

private fun channel(id: String): CatalogChannel? = channels().firstOrNull { it.id == id }

private fun clock(seconds: Double): String {
    val s = seconds.toInt()
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

private fun shortCount(n: Long): String = when {
    n >= 1_000_000 -> "%.1fM".format(n / 1_000_000.0)
    n >= 1_000 -> "%.1fK".format(n / 1_000.0)
    else -> n.toString()
}

/** "3 weeks ago" from an ISO time, as YouTube writes it. */
private fun ago(iso: String): String {
    val days = java.time.Duration.between(java.time.Instant.parse(iso), java.time.Instant.now()).toDays()
    return when {
        days >= 365 -> "${days / 365} years ago"
        days >= 30 -> "${days / 30} months ago"
        days >= 7 -> "${days / 7} weeks ago"
        days >= 1 -> "$days days ago"
        else -> "today"
    }
}

/** The backend's ChannelSubscription object for a channel of the data set. */
private fun subscriptionJson(c: CatalogChannel, base: String, subscribedAt: String) = mapOf(
    "id" to c.id, "channel_id" to c.id, "title" to c.name, "description" to c.description,
    "category" to "education", "category_display" to "教育", "platform" to "youtube",
    "thumbnail_url" to "$base/media/avatar/${c.id}.png", "subscriber_count" to c.subscribers,
    "formatted_subscriber_count" to shortCount(c.subscribers), "subscribed_at" to subscribedAt,
    "notification_enabled" to false, "priority" to 0
)

internal fun StubServer.channelRoutes() {
    // ---- backend: recommended videos ----
    route("GET", "/api/recommended-videos/") { call ->
        val platform = call.query["platform"]?.takeIf { it.isNotEmpty() }
        val page = call.query["page"]?.toIntOrNull() ?: 1
        val size = call.query["page_size"]?.toIntOrNull() ?: 15
        val all = store.recommendedVideoIds().toList().mapNotNull { Catalog.find(it) }
            .filter { platform == null || it.platform == platform }
        val pages = maxOf(1, (all.size + size - 1) / size)
        val videos = all.drop((page - 1) * size).take(size).mapIndexed { i, v ->
            mapOf(
                "id" to "rec-${(page - 1) * size + i + 1}", "video_id" to v.videoId, "platform" to v.platform,
                "title" to v.title, "description" to v.lines.firstOrNull()?.text, "channel_id" to v.channelId,
                "channel_name" to v.channelName, "channel_thumbnail" to "$baseUrl/media/avatar/${v.channelId}.png",
                "duration" to clock(v.duration), "thumbnail_url" to baseUrl + v.thumbnailPath,
                "view_count" to v.viewCount.toString(), "formatted_view_count" to shortCount(v.viewCount),
                "published_at" to v.publishedAt, "published_time" to null,
                "video_url" to if (v.platform == "youtube") "https://www.youtube.com/watch?v=${v.videoId}" else null,
                "category" to "education", "tags" to listOf(v.channelName), "is_featured" to (i == 0),
                "created_at" to v.publishedAt
            )
        }
        Reply.json(mapOf("success" to true, "data" to mapOf(
            "videos" to videos,
            "pagination" to mapOf("current_page" to page, "total_pages" to pages, "total_items" to all.size,
                "page_size" to size, "has_next" to (page < pages), "has_previous" to (page > 1)),
            "platform_filter" to platform
        )))
    }

    // ---- backend: preset channels and the user's channel subscriptions ----
    route("GET", "/api/channels/") { _ ->
        val list = channels().map { subscriptionJson(it, baseUrl, "") }
        Reply.json(mapOf("success" to true, "data" to mapOf("channels" to list, "pagination" to mapOf(
            "current_page" to 1, "total_pages" to 1, "total_count" to list.size, "has_next" to false, "has_previous" to false))))
    }

    authed("GET", "/api/user/subscriptions/") { _, user ->
        Reply.json(mapOf("success" to true, "data" to user.channelSubscriptions().values.sortedBy { it["subscribed_at"] as String }))
    }

    authed("POST", "/api/user/subscriptions/toggle/") { call, user ->
        val body = call.json()
        val id = body.get("channel_id")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        if (id.isBlank()) return@authed Reply.json(mapOf("success" to false, "message" to "缺少 channel_id"), 400)
        val subs = user.channelSubscriptions()
        val subscribed = if (subs.remove(id) != null) false else {
            // A channel outside the data set is saved from the channel_info the app sends.
            val info = body.getAsJsonObject("channel_info")
            val known = channel(id)
            val now = java.time.Instant.now().toString()
            subs[id] = when {
                known != null -> subscriptionJson(known, baseUrl, now)
                info != null -> {
                    fun f(n: String) = info.get(n)?.takeIf { !it.isJsonNull }?.asString
                    mapOf("id" to id, "channel_id" to id, "title" to f("title").orEmpty(), "description" to f("description").orEmpty(),
                        "category" to "youtube", "category_display" to "YouTube", "platform" to "youtube",
                        "thumbnail_url" to f("thumbnail_url").orEmpty(), "subscriber_count" to null,
                        "formatted_subscriber_count" to f("subscriber_count"), "subscribed_at" to now,
                        "notification_enabled" to false, "priority" to 0)
                }
                else -> return@authed Reply.json(mapOf("success" to false, "message" to "频道不存在"), 404)
            }
            true
        }
        val message = if (subscribed) "订阅成功" else "已取消订阅"
        Reply.json(mapOf("success" to true, "message" to message, "subscribed" to subscribed,
            "data" to mapOf("channel_id" to id, "is_subscribed" to subscribed, "message" to message)))
    }

    // ---- RapidAPI YouTube138 ----
    fun rapid(pattern: String, handler: (Call) -> Reply) = route("GET", pattern) { call ->
        if (call.headers["x-rapidapi-key"].isNullOrBlank()) Reply.json(mapOf("message" to "You are not subscribed to this API."), 403)
        else handler(call)
    }
    fun thumbs(v: CatalogVideo) = listOf(mapOf("url" to baseUrl + v.thumbnailPath, "width" to 336, "height" to 188))

    rapid("/rapidapi/search/") { call ->
        val hits = Catalog.search(call.query["q"].orEmpty(), "youtube")
        Reply.json(mapOf("contents" to hits.map { v ->
            mapOf("type" to "video", "video" to mapOf(
                "videoId" to v.videoId, "title" to v.title,
                "author" to mapOf("title" to v.channelName, "channelId" to v.channelId,
                    "avatar" to listOf(mapOf("url" to "$baseUrl/media/avatar/${v.channelId}.png", "width" to 68, "height" to 68))),
                "thumbnails" to thumbs(v), "publishedTimeText" to ago(v.publishedAt),
                "lengthSeconds" to v.duration.toInt(), "stats" to mapOf("views" to v.viewCount),
                "descriptionSnippet" to v.lines.firstOrNull()?.text))
        }, "cursorNext" to null, "estimatedResults" to hits.size.toString()))
    }

    rapid("/rapidapi/channel/videos/") { call ->
        val c = channel(call.query["id"].orEmpty()) ?: return@rapid Reply.json(mapOf("message" to "Channel not found"), 404)
        Reply.json(mapOf("contents" to c.videos.sortedByDescending { it.publishedAt }.map { v ->
            mapOf("type" to "video", "video" to mapOf(
                "videoId" to v.videoId, "title" to v.title,
                "descriptionSnippet" to mapOf("text" to v.lines.firstOrNull()?.text),
                "publishedTimeText" to ago(v.publishedAt), "lengthText" to mapOf("text" to clock(v.duration)),
                "viewCountText" to mapOf("text" to "${v.viewCount} views"), "thumbnails" to thumbs(v),
                "lengthSeconds" to v.duration.toInt(), "stats" to mapOf("views" to v.viewCount)))
        }, "cursorNext" to null))
    }

    rapid("/rapidapi/channel/details/") { call ->
        val c = channel(call.query["id"].orEmpty()) ?: return@rapid Reply.json(mapOf("message" to "Channel not found"), 404)
        Reply.json(mapOf(
            "channelId" to c.id, "title" to c.name, "description" to c.description,
            "avatar" to listOf(88, 176, 800).map { mapOf("url" to "$baseUrl/media/avatar/${c.id}.png?s=$it", "width" to it, "height" to it) },
            "stats" to mapOf("subscribers" to c.subscribers, "subscribersText" to "${shortCount(c.subscribers)} subscribers", "views" to c.views),
            "canonicalBaseUrl" to "/@${c.name.replace(" ", "")}", "joinedDateText" to "Joined Jan 1, 2020", "country" to "US"
        ))
    }

    // ---- YouTube Data API v3 ----
    route("GET", "/youtube/v3/subscriptions") { call ->
        val token = call.headers["authorization"]?.removePrefix("Bearer ")?.trim().orEmpty()
        // Any bearer token that was registered through Store.youtubeAccount is accepted, even one
        // whose channel list is empty. The real API checks the token with Google. Only an
        // unregistered token gives the 401.
        val ids = store.youtubeAccountOrNull(token)
            ?: return@route Reply.json(mapOf("error" to mapOf("code" to 401, "message" to "Invalid Credentials")), 401)
        val max = (call.query["maxResults"]?.toIntOrNull() ?: 5).coerceIn(0, 50)
        // The page token here is the plain decimal offset into the sorted list, and a token that
        // is not a number restarts at 0. The real API's page tokens are opaque strings. Example:
        // maxResults=2 over 3 channels gives nextPageToken "2", and that page holds the third
        // channel only.
        val start = call.query["pageToken"]?.toIntOrNull() ?: 0
        // The part parameter and the filter parameters (mine, channelId and the like) are ignored,
        // though the real call requires part and one filter. Ids outside the data set are dropped,
        // so totalResults counts only channels of the data set.
        val subs = ids.toList().mapNotNull { channel(it) }.sortedBy { it.name.lowercase() }
        val page = subs.drop(start).take(max)
        // Unlike the real API, neither the response nor its items carry an etag. Each snippet
        // holds only a title, a description, a resourceId and two thumbnails.
        Reply.json(mapOf(
            "kind" to "youtube#subscriptionListResponse",
            "nextPageToken" to (start + max).takeIf { it < subs.size }?.toString(),
            "pageInfo" to mapOf("totalResults" to subs.size, "resultsPerPage" to max),
            "items" to page.map { c ->
                mapOf("kind" to "youtube#subscription", "id" to "sub-${c.id}", "snippet" to mapOf(
                    "title" to c.name, "description" to c.description,
                    "resourceId" to mapOf("kind" to "youtube#channel", "channelId" to c.id),
                    "thumbnails" to mapOf("default" to mapOf("url" to "$baseUrl/media/avatar/${c.id}.png?s=88"),
                        "high" to mapOf("url" to "$baseUrl/media/avatar/${c.id}.png?s=800"))))
            }
        ).filterValues { it != null })
    }

    route("GET", "/youtube/v3/channels") { call ->
        if (call.query["key"].isNullOrBlank() && call.headers["authorization"] == null)
            return@route Reply.json(mapOf("error" to mapOf("code" to 403, "message" to "The request is missing a valid API key.")), 403)
        // The part parameter is ignored and statistics are always returned. The real API requires
        // part and returns only the parts it names. A missing or blank id gives an empty item
        // list.
        val items = call.query["id"].orEmpty().split(',').mapNotNull { channel(it) }.map { c ->
            mapOf("kind" to "youtube#channel", "id" to c.id, "statistics" to mapOf(
                "viewCount" to c.views.toString(), "subscriberCount" to c.subscribers.toString(),
                "hiddenSubscriberCount" to false, "videoCount" to c.videos.size.toString()))
        }
        // Unlike the real API, the response has no etag and no pageInfo.
        Reply.json(mapOf("kind" to "youtube#channelListResponse", "items" to items))
    }
}
