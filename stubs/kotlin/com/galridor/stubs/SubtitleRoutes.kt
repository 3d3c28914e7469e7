// Stand-in for the app backend's video-page calls (see StubServer.kt): a video's subtitles
// (`GET subtitles/`), the Bilibili check, the podcast transcript check and one-line translation
// (saved sentences and custom phrases are in StudyRoutes.kt; the automatic collection
// `videos/{id}/fetch-subtitles-with-mode/` and the Bilibili collection in GenerationRoutes.kt).
// Subtitle lines come from Catalog.kt, or from the user's device for an episode it transcribed; the
// server holds a video's lines once they have been collected, and opening or collecting them saves
// the video for the user (`User.saveVideo`). The one-line translation is a plain stand-in built
// from the line's text, not a real translation.
package com.galridor.stubs

import java.util.concurrent.ConcurrentHashMap

/** Platform ids of the catalog videos whose lines the server holds, with the lines' subtitle type. */
fun StubServer.collectedSubtitles(): MutableMap<String, String> = store.shared("collectedSubtitles") { ConcurrentHashMap<String, String>() }

/** Translations made so far, by subtitle id. */
fun StubServer.subtitleTranslations(): MutableMap<Int, String> = store.shared("subtitleTranslations") { ConcurrentHashMap<Int, String>() }

/** The subtitle lines of a saved video in the app's `Subtitle` form; an episode transcribed on the user's device has the lines it sent. */
internal fun StubServer.subtitlesOf(user: User, saved: SavedVideo): List<Map<String, Any?>> {
    val v = saved.video
    val type = collectedSubtitles()[v.videoId] ?: return emptyList()
    return (user.localTranscripts()[v.videoId] ?: v.lines).mapIndexed { i, line ->
        val id = v.lineId(i)
        mapOf(
            "id" to id, "video" to videoInfo(saved, baseUrl),
            "text" to line.text, "translation" to subtitleTranslations()[id],
            "start_time" to line.start, "end_time" to line.end,
            "subtitle_type" to type, "grammar_analysis" to null, "has_phrases" to false
        )
    }
}

internal fun StubServer.subtitleRoutes() {
    // YouTube passes its platform id, Bilibili and podcasts the database id of the saved video.
    authed("GET", "/api/subtitles/") { call, user ->
        val id = call.query["video_id"].orEmpty()
        val saved = id.toIntOrNull()?.let { user.savedVideos()[it] }
            ?: Catalog.find(id)?.takeIf { it.videoId in collectedSubtitles() }?.let { user.saveVideo(store, it) }
            ?: return@authed Reply.error(404, "视频不存在")
        Reply.json(subtitlesOf(user, saved))
    }

    authed("GET", "/api/bilibili/get-video/(.+)") { call, user ->
        val v = Catalog.videos.firstOrNull { it.platform == "bilibili" && call.params[0].contains(it.videoId) }
        if (v == null || v.videoId !in collectedSubtitles()) {
            Reply.json(mapOf("video_exists" to false, "video_id" to null, "message" to "视频不存在"))
        } else {
            Reply.json(mapOf("video_exists" to true, "video_id" to user.saveVideo(store, v).id, "message" to "视频已存在"))
        }
    }

    // An episode is known by its uuid or its audio address; it exists once it has been transcribed.
    authed("GET", "/api/podcast/check-video") { call, user ->
        val audioUrl = call.query["audio_url"].orEmpty()
        val v = Catalog.videos.firstOrNull {
            it.platform == "podcast" && (it.videoId == call.query["episode_uuid"] || (it.audioUrlPath != null && audioUrl.endsWith(it.audioUrlPath)))
        }
        if (v == null || v.videoId !in collectedSubtitles()) {
            Reply.json(mapOf("video_exists" to false, "video_id" to null, "subtitle_count" to null, "title" to null, "video_url" to null))
        } else {
            val saved = user.saveVideo(store, v)
            Reply.json(mapOf("video_exists" to true, "video_id" to saved.id, "subtitle_count" to v.lines.size,
                "title" to v.title, "video_url" to videoInfo(saved, baseUrl)["url"]))
        }
    }

    authed("POST", "/api/translate-single-subtitle/") { call, _ ->
        val id = call.json().get("subtitle_id")?.asInt ?: 0
        val (v, i) = Catalog.line(id) ?: return@authed Reply.json(mapOf("success" to false, "error" to "字幕不存在"), 404)
        val translation = "（${call.str("target_language") ?: "中文"}）${v.lines[i].text}"
        subtitleTranslations()[id] = translation
        Reply.json(mapOf("success" to true, "translation" to translation))
    }
}
