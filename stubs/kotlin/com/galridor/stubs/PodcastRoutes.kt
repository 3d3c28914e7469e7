// Stand-in for the podcast calls (see StubServer.kt): the app backend's podcast API
// (`/api/podcast/...`: curated and user-added podcasts, per-user subscriptions, the episode feed
// and its refresh from the series' latest episodes), Taddy's GraphQL endpoint (`/taddy`: series
// search and a series' latest episodes) and the episodes' audio files (a generated tone as WAV,
// as long as the episode). Series and episodes are the podcast items of Catalog.kt.
package com.galridor.stubs

import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sin

/** A series' details that the catalog's episodes don't carry. */
private class SeriesInfo(val author: String, val description: String?, val hasImage: Boolean, val featured: Boolean)

private val seriesInfo = mapOf(
    "pod-standin-1" to SeriesInfo("Standin Studio", "Short everyday English conversations.", true, true),
    "pod-standin-2" to SeriesInfo("Office Talk", null, false, false)
)

/** A podcast as the backend keeps it (curated, or added from a user's search). */
private class BackendPodcast(
    val id: String, val name: String, val author: String?, val description: String?, val imageUrl: String?,
    val category: String, val taddySeriesUuid: String, val featured: Boolean,
    /** Episodes the backend has synced from the series so far. */
    val episodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
)

private fun episodesOf(seriesUuid: String) =
    Catalog.videos.filter { it.platform == "podcast" && it.channelId == seriesUuid }.sortedByDescending { it.publishedAt }

private fun baseOf(call: Call) = "http://" + (call.headers["host"] ?: "127.0.0.1")

private fun seriesImage(call: Call, uuid: String) =
    if (seriesInfo[uuid]?.hasImage == true) "${baseOf(call)}/media/podcast/$uuid.png" else null

/** A short tone as 16-bit mono WAV, `seconds` long. */
private fun toneWav(seconds: Double): ByteArray {
    val rate = 8000
    val samples = (rate * seconds).toInt()
    val out = ByteArrayOutputStream()
    fun le(v: Int, n: Int) = repeat(n) { out.write((v shr (8 * it)) and 0xFF) }
    out.write("RIFF".toByteArray()); le(36 + samples * 2, 4); out.write("WAVEfmt ".toByteArray())
    le(16, 4); le(1, 2); le(1, 2); le(rate, 4); le(rate * 2, 4); le(2, 2); le(16, 2)
    out.write("data".toByteArray()); le(samples * 2, 4)
    for (i in 0 until samples) le((sin(2 * Math.PI * 440 * i / rate) * 8000).toInt(), 2)
    return out.toByteArray()
}

/**
 * Arguments are read only as string literals written into the query text, so a term or uuid passed
 * through GraphQL variables is not seen and counts as missing; a GraphQL server such as Taddy's
 * resolves variables.
 */
private fun quotedArg(query: String, name: String): String? =
    Regex("""$name\s*:\s*("(?:[^"\\]|\\.)*")""").find(query)?.groupValues?.get(1)
        ?.let { JsonParser.parseString(it).asString }

internal fun StubServer.podcastRoutes() {
    val podcasts = store.shared("podcasts") {
        ConcurrentHashMap<String, BackendPodcast>().also { table ->
            seriesInfo.filter { it.value.featured }.forEach { (uuid, info) ->
                val first = episodesOf(uuid).first()
                val p = BackendPodcast(store.nextId().toString(), first.channelName, info.author, info.description,
                    null, "education", uuid, true)
                episodesOf(uuid).forEach { p.episodes += it.videoId }
                table[p.id] = p
            }
        }
    }
    fun User.subscriptions(): MutableSet<String> = area("podcastSubscriptions") { ConcurrentHashMap.newKeySet<String>() }

    fun json(call: Call, p: BackendPodcast) = mapOf(
        "id" to p.id, "name" to p.name, "author" to p.author, "description" to p.description,
        "image_url" to (p.imageUrl ?: seriesImage(call, p.taddySeriesUuid)), "category" to p.category,
        "taddy_series_uuid" to p.taddySeriesUuid, "is_featured" to p.featured
    )

    fun feed(call: Call, from: Collection<BackendPodcast>) = Reply.json(mapOf("success" to true, "data" to
        from.flatMap { p -> episodesOf(p.taddySeriesUuid).filter { it.videoId in p.episodes && it.audioUrlPath != null }.map { p to it } }
            .sortedByDescending { it.second.publishedAt }
            .map { (p, e) ->
                mapOf(
                    "id" to "${p.id}-${e.videoId}", "episode_title" to e.title, "episode_description" to e.lines.first().text,
                    "episode_image_url" to null, "audio_url" to baseOf(call) + e.audioUrlPath, "duration" to e.duration.toInt(),
                    "published_date" to e.publishedAt, "taddy_episode_uuid" to e.videoId, "taddy_series_uuid" to p.taddySeriesUuid,
                    "podcast_channel" to mapOf("id" to p.id, "name" to p.name, "author" to p.author,
                        "image_url" to (p.imageUrl ?: seriesImage(call, p.taddySeriesUuid)))
                )
            }))

    fun subscribed(user: User) = user.subscriptions().mapNotNull { podcasts[it] }

    route("GET", "/api/podcast/recommendations/") { call ->
        Reply.json(mapOf("success" to true, "data" to podcasts.values.filter { it.featured }.sortedBy { it.id.toInt() }.map { json(call, it) }))
    }

    authed("GET", "/api/podcast/subscriptions/") { call, user ->
        val list = subscribed(user).sortedBy { it.id.toInt() }
        Reply.json(mapOf("success" to true, "subscriptions" to list.map { json(call, it) }, "count" to list.size))
    }

    // Signed-in users with subscriptions get their podcasts' synced episodes; everyone else the curated
    // ones. A token that is sent but unknown is refused, as the backend's token check does.
    route("GET", "/api/podcast/episode-recommendations/") { call ->
        if (call.headers["authorization"] != null && call.user == null) return@route Reply.error(401, "Invalid token.")
        val mine = call.user?.let { subscribed(it) }.orEmpty()
        feed(call, mine.ifEmpty { podcasts.values.filter { it.featured } })
    }

    authed("POST", "/api/podcast/subscribed-episodes/refresh/") { call, user ->
        subscribed(user).forEach { p -> episodesOf(p.taddySeriesUuid).forEach { p.episodes += it.videoId } }
        feed(call, subscribed(user))
    }

    authed("POST", "/api/podcast/subscriptions/toggle/") { call, user ->
        val id = call.str("podcast_id")
        if (id == null || podcasts[id] == null)
            return@authed Reply.json(mapOf("success" to false, "message" to "播客不存在"), 404)
        val now = if (user.subscriptions().remove(id)) false else user.subscriptions().add(id)
        Reply.json(mapOf("success" to true, "is_subscribed" to now, "subscribed" to now,
            "message" to if (now) "订阅成功" else "已取消订阅"))
    }

    // Create or get: one backend podcast per Taddy series.
    authed("POST", "/api/podcast/add-from-search-user/") { call, _ ->
        val body = call.json()
        fun f(k: String) = body.get(k)?.takeIf { !it.isJsonNull }?.asString
        val uuid = f("taddy_series_uuid")
        val name = f("name")
        if (uuid.isNullOrBlank() || name.isNullOrBlank())
            return@authed Reply.json(mapOf("success" to false, "error" to "缺少播客信息"), 400)
        val p = synchronized(podcasts) {
            podcasts.values.firstOrNull { it.taddySeriesUuid == uuid }
                ?: BackendPodcast(store.nextId().toString(), name, f("author"), f("description"), f("image_url"),
                    f("category") ?: "education", uuid, false).also { podcasts[it.id] = it }
        }
        Reply.json(mapOf("success" to true, "data" to mapOf("id" to p.id, "name" to p.name, "author" to p.author, "image_url" to p.imageUrl)))
    }

    authed("POST", "/api/podcast/cancel-collection/") { call, _ ->
        val uuid = call.str("episode_uuid")
        if (uuid == null) Reply.json(mapOf("success" to false, "message" to "缺少 episode_uuid"), 400)
        else Reply.json(mapOf("success" to true, "message" to "已取消收集: $uuid"))
    }

    // Taddy GraphQL: the two query shapes the app sends, told apart by their field.
    route("POST", "/taddy/?") { call ->
        val query = call.str("query").orEmpty()
        // Any caller gets an answer here without credentials, whereas Taddy's own endpoint refuses
        // requests that lack its X-USER-ID and X-API-KEY headers.
        when {
            query.contains("search(") -> {
                val term = quotedArg(query, "term").orEmpty().trim()
                val popularity = { uuid: String ->
                    store.users.values.count { u -> u.subscriptions().any { podcasts[it]?.taddySeriesUuid == uuid } }
                }
                val found = seriesInfo.keys.filter { uuid ->
                    val first = episodesOf(uuid).first()
                    term.isEmpty() || first.channelName.contains(term, true) || seriesInfo.getValue(uuid).author.contains(term, true)
                }.sortedByDescending(popularity).take(25).map { uuid ->
                    mapOf("uuid" to uuid, "name" to episodesOf(uuid).first().channelName, "authorName" to seriesInfo.getValue(uuid).author,
                        "imageUrl" to seriesImage(call, uuid), "description" to seriesInfo.getValue(uuid).description,
                        "totalEpisodesCount" to episodesOf(uuid).size)
                }
                Reply.json(mapOf("data" to mapOf("search" to mapOf("searchId" to "s${System.nanoTime()}", "podcastSeries" to found))))
            }
            query.contains("getPodcastSeries(") -> {
                val uuid = quotedArg(query, "uuid").orEmpty()
                val episodes = episodesOf(uuid)
                if (episodes.isEmpty()) Reply.json(mapOf("data" to mapOf("getPodcastSeries" to null)))
                else Reply.json(mapOf("data" to mapOf("getPodcastSeries" to mapOf("uuid" to uuid, "name" to episodes.first().channelName,
                    "episodes" to episodes.take(25).map { e ->
                        mapOf("uuid" to e.videoId, "name" to e.title, "description" to e.lines.first().text,
                            "datePublished" to Instant.parse(e.publishedAt).epochSecond, "duration" to e.duration.toInt(),
                            "audioUrl" to e.audioUrlPath?.let { baseOf(call) + it }, "imageUrl" to null)
                    }))))
            }
            else -> Reply.json(mapOf("errors" to listOf(mapOf("message" to "Unknown query"))))
        }
    }

    val wavs = ConcurrentHashMap<String, ByteArray>()
    route("GET", "/media/audio/([^/]+)\\.wav") { call ->
        val episode = Catalog.videos.firstOrNull { it.audioUrlPath == call.path }
        if (episode == null) Reply.error(404, "Not found")
        else Reply.bytes(wavs.getOrPut(episode.videoId) { toneWav(episode.duration) }, "audio/wav")
    }
}
