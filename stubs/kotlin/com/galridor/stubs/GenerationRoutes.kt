// Stand-in for the app backend's generation calls (see StubServer.kt): the quota estimate, Deja
// subtitle generation and Bilibili cloud collection (each can be cancelled while it runs), podcast
// cloud transcription (multipart upload) and saving an on-device transcription, rolling translation
// and phrase extraction, grammar analysis, phrase extraction from one sentence, whole-video
// translation and phrase extraction, a video's phrases, and adding or removing a grammar key phrase.
// Transcripts, translations, phrases and grammar analyses are plain stand-ins built from the input
// (the Catalog's lines, the uploaded audio's length, the sentence's words): no speech recogniser
// or language model here. Paid work adds to the user's quota count, `user.area("quota")` (`Quota`).
// Also serves the Whisper model files: a tiny model with random weights made by
// stubs/make-whisper-model.py on first use.
package com.galridor.stubs

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

/** Work in progress by the key the cancel call names (video or BV id), true once cancelled. */
private fun User.running(): MutableMap<String, Boolean> = area("generationRuns") { ConcurrentHashMap<String, Boolean>() }

/** The lines the user's device sent for an episode, by its uuid; they stand for its subtitles for this user. */
internal fun User.localTranscripts(): MutableMap<String, List<Line>> = area("localTranscripts") { ConcurrentHashMap<String, List<Line>>() }

/** Phrases found so far for the user by subtitle line id (the rolling and whole-video extractions). */
private fun User.linePhrases(): MutableMap<Int, List<Map<String, Any?>>> =
    area("linePhrases") { ConcurrentHashMap<Int, List<Map<String, Any?>>>() }

private fun User.charge(amount: Int) {
    val quota = area("quota") { Quota() }
    synchronized(quota) { quota.used += amount }
}

private fun minutes(seconds: Double): Int = ceil(seconds / 60).toInt().coerceAtLeast(1)

/** A video named by the app: the database id of a saved video, else a platform id. */
private fun User.videoNamed(id: String?): CatalogVideo? =
    id?.toIntOrNull()?.let { savedVideos()[it]?.video } ?: id?.let { Catalog.find(it) }

/**
 * Stands for the server's processing time (one second), during which the cancel call can stop
 * the work; returns false if it was cancelled.
 */
private fun User.runUnlessCancelled(key: String): Boolean {
    running()[key] = false
    repeat(20) {
        Thread.sleep(50)
        if (running()[key] == true) {
            running().remove(key)
            return false
        }
    }
    running().remove(key)
    return true
}

private fun User.cancel(key: String): Reply =
    if (running().replace(key, true) != null) Reply.json(mapOf("success" to true, "message" to "已取消"))
    else Reply.json(mapOf("success" to false, "message" to "没有进行中的任务"), 404)

private val particles = setOf("up", "out", "off", "down", "away", "back", "over", "on")
private val prepositions = setOf("in", "on", "at", "for", "from", "with", "during", "after", "before", "of", "to")
private val determiners = setOf("the", "a", "an", "your", "my", "his", "her", "our", "their", "each", "every", "this", "that")

/**
 * Stand-in phrase finder: a word and its particle, a preposition with what follows; else the
 * closing words. At most two phrases per sentence, none in a sentence under four words.
 */
private fun findPhrases(text: String): List<Pair<String, String>> {
    val words = Regex("[A-Za-z']+").findAll(text).map { it.value }.toList()
    if (words.size < 4) return emptyList()
    val found = mutableListOf<Pair<String, String>>()
    for (i in 0 until words.size - 1) {
        val (a, b) = words[i].lowercase() to words[i + 1].lowercase()
        if (b in particles && a !in prepositions && a !in determiners) found += "${words[i]} ${words[i + 1]}" to "phrasal_verb"
        else if (a in prepositions && b !in prepositions) {
            val n = if (b in determiners && i + 2 < words.size) 3 else 2
            found += words.subList(i, i + n).joinToString(" ") to "prepositional_phrase"
        }
    }
    if (found.isEmpty()) found += words.takeLast(if (words.size >= 6) 4 else 2).joinToString(" ") to
        if (words.size >= 6) "idiom" else "collocation"
    return found.take(2)
}

private fun difficultyOf(phrase: String): String = listOf("A2", "B1", "B2", "C1")[(phrase.length / 6 - 1).coerceIn(0, 3)]

private fun phraseJson(phrase: String, type: String) = mapOf(
    "phrase_text" to phrase.lowercase(), "original_phrase" to phrase, "phrase_type" to type,
    "difficulty" to difficultyOf(phrase), "chinese_meaning" to "（替代释义）$phrase"
)

/** The phrases of one subtitle line, kept as the user's phrase extractions. */
private fun StubServer.phrasesOfLine(user: User, video: CatalogVideo, index: Int): Pair<List<Map<String, Any?>>, Boolean> {
    val id = video.lineId(index)
    user.linePhrases()[id]?.let { return it to true }
    val saved = user.saveVideo(store, video)
    val phrases = findPhrases(video.lines[index].text).map { (phrase, type) ->
        val extraction = user.extractPhrase(store, saved, index, phrase)
        phraseJson(phrase, type) + mapOf("id" to extraction.id, "sentence" to video.lines[index].text)
    }
    user.linePhrases()[id] = phrases
    return phrases to false
}

private fun translationOf(text: String, language: String) = "（$language·替代译文）$text"

private fun analysisOf(sentence: String): Map<String, Any?> {
    val words = Regex("[A-Za-z']+").findAll(sentence).map { it.value }.toList()
    val type = when {
        sentence.trim().endsWith("?") -> "疑问句"
        sentence.trim().endsWith("!") -> "感叹句"
        else -> "陈述句"
    }
    val structures = listOfNotNull(
        words.getOrNull(0)?.let { mapOf("text" to it, "type" to "主语", "explanation" to "句子的第一个词（替代分析）") },
        words.getOrNull(1)?.let { mapOf("text" to it, "type" to "谓语", "explanation" to "句子的第二个词（替代分析）") },
        words.drop(2).takeIf { it.isNotEmpty() }?.let {
            mapOf("text" to it.joinToString(" "), "type" to "其余成分", "explanation" to "其余 ${it.size} 个词（替代分析）")
        }
    )
    return mapOf(
        "sentence_type" to type, "sentence_structures" to structures,
        "key_phrases" to findPhrases(sentence).map { (p, t) -> phraseJson(p, t) },
        "grammar_points" to listOf("本句共 ${words.size} 个词（替代分析）", "句型：$type")
    )
}

/** The fields and files of a multipart/form-data body. */
private fun multipart(call: Call): Map<String, ByteArray> {
    val boundary = call.contentType.substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyMap()
    val text = String(call.body, Charsets.ISO_8859_1)
    return text.split("--$boundary").mapNotNull { part ->
        val headerEnd = part.indexOf("\r\n\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, headerEnd.coerceAtLeast(0)))?.groupValues?.get(1)
        if (headerEnd < 0 || name == null) null
        else name to part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }.toMap()
}

/** Length in seconds of uploaded audio: from a WAV header, else taken as 128 kbit/s. */
private fun audioSeconds(audio: ByteArray): Double {
    fun le(at: Int, n: Int) = (0 until n).sumOf { (audio[at + it].toInt() and 0xFF) shl (8 * it) }
    return if (audio.size > 44 && String(audio, 0, 4, Charsets.ISO_8859_1) == "RIFF")
        (audio.size - 44).toDouble() / (le(24, 4) * le(22, 2) * le(34, 2) / 8).coerceAtLeast(1)
    else audio.size / 16000.0
}

/** The episode a transcription names: the Catalog's, or a new one holding the given lines. */
private fun episode(uuid: String, title: String, series: String, seconds: Double, lines: List<Line>): CatalogVideo =
    Catalog.find(uuid) ?: CatalogVideo("podcast", uuid, title, "", series, seconds, java.time.Instant.now().toString(), 0, lines)

private val modelLock = Any()

/** The stand-in Whisper model file, made by stubs/make-whisper-model.py when missing. */
private fun whisperModel(): File = synchronized(modelLock) {
    val file = File("target/stub-models/ggml-standin.bin")
    if (!file.exists()) {
        file.parentFile.mkdirs()
        val tmp = File(file.path + ".part")
        val process = ProcessBuilder("python3", "stubs/make-whisper-model.py", tmp.path).inheritIO().start()
        check(process.waitFor() == 0) { "make-whisper-model.py failed" }
        tmp.renameTo(file)
    }
    file
}

internal fun StubServer.generationRoutes() {
    authed("GET", "/api/quota/estimate/") { call, user ->
        val video = user.videoNamed(call.query["video_id"])
        when {
            call.query["action"] !in setOf("deja_subtitle", "bilibili_subtitle") ->
                Reply.json(mapOf("success" to false, "estimated_quota" to null, "error" to "未知操作"))
            video == null -> Reply.json(mapOf("success" to false, "estimated_quota" to null, "error" to "视频不存在"))
            else -> Reply.json(mapOf("success" to true, "estimated_quota" to minutes(video.duration), "error" to null))
        }
    }

    // Collecting a YouTube video's subtitles ("supadata") or generating Deja ones ("deepgram").
    authed("POST", "/api/videos/([^/]+)/fetch-subtitles-with-mode/") { call, user ->
        val v = Catalog.find(call.params[0]) ?: return@authed Reply.error(404, "无法获取该视频的字幕")
        val mode = call.str("mode") ?: "supadata"
        if (mode == "deepgram") {
            if (!user.runUnlessCancelled(v.videoId)) return@authed Reply.error(409, "已取消")
            collectedSubtitles()[v.videoId] = "deja"
            user.charge(minutes(v.duration))
        } else collectedSubtitles().putIfAbsent(v.videoId, mode)
        Reply.json(mapOf("subtitles" to subtitlesOf(user, user.saveVideo(store, v))))
    }

    authed("POST", "/api/videos/([^/]+)/cancel-subtitle-generation/") { call, user -> user.cancel(call.params[0]) }

    authed("POST", "/api/bilibili/fetch-subtitles") { call, user ->
        val bv = call.str("bv_id").orEmpty()
        val v = Catalog.videos.firstOrNull { it.platform == "bilibili" && it.videoId == bv }
        if (!user.runUnlessCancelled(bv)) return@authed Reply.error(409, "已取消")
        if (v == null) return@authed Reply.json(mapOf("video_id" to null, "message" to "该视频没有可收集的字幕", "video_info" to null))
        collectedSubtitles()[v.videoId] = "bilibili"
        user.charge(minutes(v.duration))
        val saved = user.saveVideo(store, v)
        Reply.json(mapOf(
            "video_id" to saved.id, "message" to "字幕收集成功", "video_info" to mapOf("video_id" to saved.id),
            "subtitles" to v.lines.map { mapOf("text" to it.text, "start_time" to it.start, "end_time" to it.end) }
        ))
    }

    authed("POST", "/api/bilibili/([^/]+)/cancel-subtitle-collection/") { call, user -> user.cancel(call.params[0]) }

    authed("POST", "/api/podcast/upload-audio-for-transcription") { call, user ->
        val parts = multipart(call)
        fun field(name: String) = parts[name]?.toString(Charsets.UTF_8).orEmpty()
        val audio = parts["audio_file"] ?: return@authed Reply.json(mapOf("status" to "error", "message" to "缺少音频文件"), 400)
        val seconds = audioSeconds(audio)
        val lines = Catalog.find(field("episode_uuid"))?.lines
            ?: (0 until ceil(seconds / 4).toInt().coerceAtLeast(1)).map { Line(it * 4.0, minOf(it * 4.0 + 4, seconds), "Stand-in transcript, part ${it + 1}.") }
        val v = episode(field("episode_uuid"), field("episode_title"), field("series_name"), seconds, lines)
        collectedSubtitles()[v.videoId] = "deja"
        user.charge(minutes(seconds))
        Reply.json(mapOf(
            "status" to "success", "video_id" to user.saveVideo(store, v).id,
            "subtitles" to lines.map { mapOf("text" to it.text, "start" to it.start, "end" to it.end) },
            "subtitle_count" to lines.size, "audio_duration_minutes" to seconds / 60
        ))
    }

    // The device's own transcript is kept as sent (a Catalog episode's subtitles stay its Catalog
    // lines); no quota is used.
    authed("POST", "/api/podcast/save-local-transcription") { call, user ->
        val body = call.json()
        val lines = body.getAsJsonArray("subtitles")?.map {
            val o = it.asJsonObject
            Line(o.get("start").asDouble, o.get("end").asDouble, o.get("text").asString)
        }.orEmpty()
        if (lines.isEmpty()) return@authed Reply.json(mapOf("status" to "error", "message" to "字幕为空"), 400)
        val uuid = call.str("episode_uuid").orEmpty()
        val v = episode(uuid, call.str("episode_title").orEmpty(), call.str("series_name").orEmpty(), lines.last().end, lines)
        user.localTranscripts()[uuid] = lines
        collectedSubtitles()[v.videoId] = call.str("transcription_type") ?: "local"
        Reply.json(mapOf(
            "status" to "success", "video_id" to user.saveVideo(store, v).id,
            "subtitles" to lines.map { mapOf("start" to it.start, "end" to it.end, "text" to it.text) },
            "subtitle_count" to lines.size, "audio_duration_minutes" to lines.last().end / 60
        ))
    }

    authed("POST", "/api/rolling-translation/") { call, user ->
        val body = call.json()
        val v = user.videoNamed(call.str("video_id"))
            ?: return@authed Reply.json(mapOf("success" to false, "translations" to emptyList<Any>(), "error" to "视频不存在"), 404)
        val start = body.get("start_index")?.asInt ?: 0
        val language = call.str("target_language") ?: "中文"
        val translations = (start until minOf(start + (body.get("count")?.asInt ?: 10), v.lines.size)).map { i ->
            val id = v.lineId(i)
            val cached = subtitleTranslations()[id]
            val text = cached ?: translationOf(v.lines[i].text, language).also { subtitleTranslations()[id] = it }
            mapOf("index" to i, "subtitle_id" to id, "text" to text, "cached" to (cached != null))
        }
        val newCount = translations.count { it["cached"] == false }
        if (newCount > 0) user.charge(1)
        Reply.json(mapOf(
            "success" to true, "translations" to translations, "new_count" to newCount,
            "cached_count" to translations.size - newCount, "quota_used" to if (newCount > 0) 1 else 0,
            "total_subtitles" to v.lines.size, "error" to null
        ))
    }

    authed("POST", "/api/rolling-phrase-extraction/") { call, user ->
        val body = call.json()
        val v = user.videoNamed(call.str("video_id"))
            ?: return@authed Reply.json(mapOf("success" to false, "phrases" to emptyList<Any>(), "error" to "视频不存在"), 404)
        val start = body.get("start_index")?.asInt ?: 0
        var newCount = 0
        val phrases = (start until minOf(start + (body.get("count")?.asInt ?: 10), v.lines.size)).flatMap { i ->
            val (found, cached) = phrasesOfLine(user, v, i)
            if (!cached) newCount++
            found.map { p ->
                mapOf("index" to i, "subtitle_id" to v.lineId(i), "phrase_id" to p["id"], "phrase_text" to p["phrase_text"],
                    "original_phrase" to p["original_phrase"], "phrase_type" to p["phrase_type"],
                    "difficulty" to p["difficulty"], "chinese_meaning" to p["chinese_meaning"], "cached" to cached)
            }
        }
        if (newCount > 0) user.charge(1)
        Reply.json(mapOf(
            "success" to true, "phrases" to phrases, "new_count" to newCount, "cached_count" to phrases.count { it["cached"] == true },
            "quota_used" to if (newCount > 0) 1 else 0, "total_subtitles" to v.lines.size, "error" to null
        ))
    }

    authed("POST", "/api/grammar-analysis/") { call, user ->
        val sentence = call.str("sentence").orEmpty()
        if (sentence.isBlank()) return@authed Reply.json(mapOf("success" to false, "error" to "句子不能为空"), 400)
        user.charge(1)
        Reply.json(mapOf("success" to true, "analysis" to StubServer.gson.toJson(analysisOf(sentence)), "error" to null))
    }

    authed("POST", "/api/phrase-extraction-from-sentence/") { call, user ->
        val sentence = call.str("sentence").orEmpty()
        if (sentence.isBlank()) return@authed Reply.json(mapOf("success" to false, "error" to "句子不能为空"), 400)
        user.charge(1)
        val phrases = findPhrases(sentence).map { (p, t) -> phraseJson(p, t) }
        Reply.json(mapOf("success" to true, "phrases" to phrases, "count" to phrases.size, "error" to null,
            "message" to if (phrases.isEmpty()) "未找到短语" else "找到 ${phrases.size} 个短语"))
    }

    authed("POST", "/api/generate-video-translations/") { call, user ->
        val v = user.videoNamed(call.str("video_id")) ?: return@authed Reply.error(404, "视频不存在")
        v.lines.forEachIndexed { i, l -> subtitleTranslations().putIfAbsent(v.lineId(i), translationOf(l.text, "中文")) }
        user.charge(minutes(v.duration))
        Reply.json(mapOf("success" to true, "count" to v.lines.size))
    }

    authed("POST", "/api/videos/([^/]+)/extract-phrases/") { call, user ->
        val v = user.videoNamed(call.params[0]) ?: return@authed Reply.error(404, "视频不存在")
        val count = v.lines.indices.sumOf { phrasesOfLine(user, v, it).first.size }
        user.charge(minutes(v.duration))
        Reply.json(mapOf("success" to true, "count" to count))
    }

    authed("GET", "/api/videos/([^/]+)/phrases/") { call, user ->
        val v = user.videoNamed(call.params[0]) ?: return@authed Reply.error(404, "视频不存在")
        val phrases = v.lines.indices.flatMap { user.linePhrases()[v.lineId(it)].orEmpty() }
        Reply.json(mapOf("phrases" to phrases, "total_count" to phrases.size))
    }

    authed("POST", "/api/phrases/add-from-grammar/") { call, user ->
        val line = Catalog.line(call.json().get("subtitle_id")?.takeIf { !it.isJsonNull }?.asInt ?: -1)
        val phrase = call.str("original_phrase") ?: call.str("phrase_text")
        if (line == null || phrase.isNullOrBlank()) return@authed Reply.json(mapOf("success" to false, "message" to "短语须来自字幕"), 400)
        user.extractPhrase(store, user.saveVideo(store, line.first), line.second, phrase)
        Reply.json(mapOf("success" to true, "message" to "已加入我的短语"))
    }

    authed("POST", "/api/user-phrases/delete-by-text/") { call, user ->
        val text = call.str("phrase_text").orEmpty().lowercase()
        val phrase = user.study().phrases.values.firstOrNull { it.text == text }
            ?: return@authed Reply.json(mapOf("success" to false, "message" to "短语不存在"), 404)
        user.study().phrases.remove(phrase.id)
        phrase.extractions.forEach { user.study().extractions.remove(it.id) }
        Reply.json(mapOf("success" to true, "message" to "已移出我的短语"))
    }

    for (path in listOf("/models/hf-mirror/ggerganov/whisper.cpp/resolve/main", "/models/server/static/whisper-models",
        "/models/hf/ggerganov/whisper.cpp/resolve/main")) {
        route("HEAD", "$path/ggml-(tiny|base|small)\\.bin") { Reply(200, ByteArray(0), "application/octet-stream") }
        route("GET", "$path/ggml-(tiny|base|small)\\.bin") { Reply.bytes(whisperModel().readBytes(), "application/octet-stream") }
    }
}
