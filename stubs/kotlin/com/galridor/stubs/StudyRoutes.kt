// Stand-in for the app backend's study calls (see StubServer.kt): the user's saved videos, the words
// they looked up (dictionary lookup, favourites, references in their videos, pronunciation audio),
// the phrases and sentences they kept from subtitle lines of the Catalog. The dictionary entry, the
// Deja definition and a phrase's meaning, type and difficulty are plain stand-ins built from the
// input (no dictionary or language model here); the pronunciation is a short tone whose length
// follows the word.
package com.galridor.stubs

import java.io.ByteArrayOutputStream
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sin

internal class StudyWord(val id: Int, val text: String, val createdAt: String) {
    var isFavorite = false
}

internal class StudyPhrase(val id: Int, val text: String, val createdAt: String) {
    var isFavorite = false
    val extractions = mutableListOf<StudyExtraction>()
}

/** One place a phrase was found: a subtitle line of a saved video. */
internal class StudyExtraction(val id: Int, val phrase: StudyPhrase, val saved: SavedVideo, val line: Int,
                               val originalPhrase: String, val createdAt: String)

internal class StudySentence(val id: Int, val saved: SavedVideo, val line: Int, val text: String,
                             val translation: String, val createdAt: String)

internal class Study {
    val words = ConcurrentHashMap<String, StudyWord>()
    val phrases = ConcurrentHashMap<Int, StudyPhrase>()
    val extractions = ConcurrentHashMap<Int, StudyExtraction>()
    val sentences = ConcurrentHashMap<Int, StudySentence>()
}

internal fun User.study(): Study = area("study") { Study() }

private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
internal fun nowStamp(): String = ZonedDateTime.now(ZoneOffset.UTC).format(dateFormat)

private fun wordsOf(text: String) = Regex("[A-Za-z']+").findAll(text).map { it.value.lowercase() }.toList()

/** The user's entry for a word, made on first use (a lookup or a favourite). */
internal fun User.word(store: Store, text: String): StudyWord =
    study().words.getOrPut(text.lowercase()) { StudyWord(store.nextId(), text.lowercase(), nowStamp()) }

/** Keeps a phrase found in a subtitle line of a saved video; the same phrase text shares one entry. */
internal fun User.extractPhrase(store: Store, saved: SavedVideo, line: Int, originalPhrase: String): StudyExtraction {
    val text = wordsOf(originalPhrase).joinToString(" ")
    val phrase = study().phrases.values.firstOrNull { it.text == text }
        ?: StudyPhrase(store.nextId(), text, nowStamp()).also { study().phrases[it.id] = it }
    return synchronized(phrase) {
        phrase.extractions.firstOrNull { it.saved.id == saved.id && it.line == line }
            ?: StudyExtraction(store.nextId(), phrase, saved, line, originalPhrase, nowStamp()).also {
                phrase.extractions += it
                study().extractions[it.id] = it
            }
    }
}

private val particles = setOf("up", "out", "off", "on", "in", "down", "away", "back", "over")
internal fun phraseType(text: String): String {
    val w = text.split(' ')
    return when {
        w.size == 2 && w[1] in particles -> "phrasal_verb"
        w.size >= 5 -> "idiom"
        else -> "collocation"
    }
}
internal fun phraseDifficulty(text: String): String = listOf("A2", "B1", "B2", "C1")[(text.split(' ').size - 2).coerceIn(0, 3)]
internal fun phraseMeaning(text: String): String = "「$text」的中文释义（替代服务）"

internal fun StudyPhrase.toJson() = mapOf(
    "id" to id, "text" to text, "meaning" to phraseMeaning(text),
    "example" to extractions.firstOrNull()?.let { it.saved.video.lines[it.line].text },
    "phrase_type" to phraseType(text), "difficulty" to phraseDifficulty(text), "is_favorite" to isFavorite,
    "created_at" to createdAt, "video_count" to extractions.map { it.saved.id }.distinct().size
)

/** The phrase as the video page's phrase list holds it (its id is the extraction's). */
internal fun StudyExtraction.toVideoPhrase() = mapOf(
    "id" to id, "original_phrase" to originalPhrase, "phrase_text" to phrase.text,
    "phrase_type" to phraseType(phrase.text), "difficulty" to phraseDifficulty(phrase.text),
    "chinese_meaning" to phraseMeaning(phrase.text), "sentence" to saved.video.lines[line].text
)

private fun lineOf(saved: SavedVideo, line: Int) = saved.video.lines[line]

private fun videoUrl(v: CatalogVideo, baseUrl: String) = when (v.platform) {
    "youtube" -> "https://www.youtube.com/watch?v=${v.videoId}"
    "bilibili" -> "https://www.bilibili.com/video/${v.videoId}"
    else -> baseUrl + v.audioUrlPath
}

internal fun videoInfo(saved: SavedVideo, baseUrl: String) = mapOf(
    "id" to saved.id, "title" to saved.video.title, "url" to videoUrl(saved.video, baseUrl), "platform" to saved.video.platform
)

internal fun videoJson(saved: SavedVideo, baseUrl: String): Map<String, Any?> {
    val v = saved.video
    val podcast = v.platform == "podcast"
    return videoInfo(saved, baseUrl) + mapOf(
        "video_id" to v.videoId, "duration" to "%d:%02d".format(v.duration.toInt() / 60, v.duration.toInt() % 60),
        "thumbnail_url" to baseUrl + v.thumbnailPath, "channel_name" to v.channelName, "created_at" to saved.createdAt,
        "podcast_episode_uuid" to v.videoId.takeIf { podcast }, "podcast_series_name" to v.channelName.takeIf { podcast },
        "cover_image_url" to (baseUrl + v.thumbnailPath).takeIf { podcast }
    )
}

/** A mono 8 kHz 8-bit WAV tone, 0.1 s per letter. */
private fun tone(word: String): ByteArray {
    val samples = 800 * word.length.coerceIn(1, 20)
    val out = ByteArrayOutputStream()
    fun le(v: Int, n: Int) = repeat(n) { out.write((v shr (8 * it)) and 0xFF) }
    out.write("RIFF".toByteArray()); le(36 + samples, 4); out.write("WAVEfmt ".toByteArray())
    le(16, 4); le(1, 2); le(1, 2); le(8000, 4); le(8000, 4); le(1, 2); le(8, 2)
    out.write("data".toByteArray()); le(samples, 4)
    repeat(samples) { out.write((128 + 60 * sin(it * 2 * Math.PI * 440 / 8000)).toInt()) }
    return out.toByteArray()
}

internal fun StubServer.studyRoutes() {
    fun id(call: Call) = call.params[0].toIntOrNull() ?: -1
    fun deleted() = Reply(204, ByteArray(0))

    // ---- saved videos ----
    authed("GET", "/api/videos/") { _, user ->
        val list = user.savedVideos().values.sortedByDescending { it.id }.map { videoJson(it, baseUrl) }
        Reply.json(mapOf("count" to list.size, "next" to null, "previous" to null, "results" to list))
    }
    authed("GET", "/api/videos/(\\d+)/") { call, user ->
        user.savedVideos()[id(call)]?.let { Reply.json(videoJson(it, baseUrl)) } ?: Reply.error(404, "Not found.")
    }
    authed("DELETE", "/api/videos/(\\d+)/") { call, user ->
        if (user.savedVideos().remove(id(call)) != null) deleted() else Reply.error(404, "Not found.")
    }

    // ---- words ----
    fun wordJson(w: StudyWord): Map<String, Any?> = mapOf(
        "id" to w.id.toString(), "text" to w.text, "phonetic" to "/${w.text}/", "uk_phonetic" to "/${w.text}/",
        "us_phonetic" to "/${w.text}/", "translation" to "「${w.text}」的中文释义（替代服务）", "has_audio" to true,
        "frequency" to Catalog.videos.sumOf { v -> v.lines.count { w.text in wordsOf(it.text) } },
        "is_favorite" to w.isFavorite, "created_at" to w.createdAt
    )
    authed("GET", "/api/lookup-word/") { call, user ->
        val text = call.query["word"]?.trim().orEmpty()
        if (text.isEmpty()) return@authed Reply.json(mapOf("word" to "", "error" to "word required"), 400)
        val entry = wordJson(user.word(store, text))
        Reply.json(mapOf("source" to "stand-in", "word" to text, "web_translation" to null, "notes" to null) + entry - "id" - "text" - "created_at")
    }
    authed("GET", "/api/user-words/") { call, user ->
        val all = user.study().words.values.sortedByDescending { it.id }
        val list = if (call.query["favorites_only"] == "true") all.filter { it.isFavorite } else all
        Reply.json(mapOf("words" to list.map { wordJson(it) }, "total_words" to all.size,
            "favorite_words_count" to all.count { it.isFavorite }, "current_page" to 1, "total_pages" to 1,
            "has_next" to false, "has_previous" to false))
    }
    authed("POST", "/api/web/toggle-favorite/") { call, user ->
        val text = call.str("word")?.trim().orEmpty()
        if (text.isEmpty()) return@authed Reply.json(mapOf("status" to "error", "message" to "word required", "is_favorite" to false), 400)
        val w = user.word(store, text)
        w.isFavorite = when (call.str("action")) {
            "add-favorite" -> true
            "remove-favorite" -> false
            else -> !w.isFavorite
        }
        Reply.json(mapOf("status" to "success", "message" to if (w.isFavorite) "已收藏" else "已取消收藏", "is_favorite" to w.isFavorite))
    }
    authed("GET", "/api/word-references/") { call, user ->
        val text = call.query["word_text"]?.trim()?.lowercase().orEmpty()
        val refs = user.savedVideos().values.sortedBy { it.id }.flatMap { saved ->
            saved.video.lines.withIndex().filter { text in wordsOf(it.value.text) }.map { (i, l) ->
                mapOf("id" to saved.video.lineId(i), "context" to l.text,
                    "highlighted_context" to l.text.replace(Regex("\\b${Regex.escape(text)}\\b", RegexOption.IGNORE_CASE)) { "【${it.value}】" },
                    "video_title" to saved.video.title, "created_at" to saved.createdAt,
                    "subtitle" to mapOf("id" to saved.video.lineId(i), "start_time" to l.start, "end_time" to l.end,
                        "video" to videoInfo(saved, baseUrl)))
            }
        }
        Reply.json(mapOf("count" to refs.size, "next" to null, "previous" to null, "results" to refs))
    }
    authed("POST", "/api/deja-definition/") { call, _ ->
        val word = call.str("word").orEmpty()
        val sentence = call.str("sentence").orEmpty()
        if (word.isBlank() || sentence.isBlank()) Reply.json(mapOf("status" to "error", "definition" to null, "error" to "缺少单词或句子"))
        else Reply.json(mapOf("status" to "success", "error" to null,
            "definition" to "「$word」在“$sentence”中的释义（替代服务，未调用语言模型）"))
    }
    route("GET", "/api/api/web/word-pronunciation/([^/]+)/") { call ->
        if (call.query["token"]?.let { store.userByToken(it) } == null) Reply.error(401, "Invalid token.")
        else Reply.bytes(tone(call.params[0]), "audio/wav")
    }

    // ---- phrases ----
    authed("GET", "/api/user-phrases/") { call, user ->
        val all = user.study().phrases.values.filter { it.extractions.isNotEmpty() }.sortedByDescending { it.id }
        val list = if (call.query["favorites_only"] == "true") all.filter { it.isFavorite } else all
        Reply.json(mapOf("phrases" to list.map { it.toJson() }, "total_count" to list.size))
    }
    authed("GET", "/api/user-phrases/(\\d+)/") { call, user ->
        val p = user.study().phrases[id(call)] ?: return@authed Reply.error(404, "Not found.")
        Reply.json(mapOf("phrase" to p.toJson(), "extractions" to p.extractions.map { e ->
            val l = lineOf(e.saved, e.line)
            mapOf("id" to e.id, "video_id" to e.saved.id, "video_title" to e.saved.video.title,
                "original_phrase" to e.originalPhrase, "sentence" to l.text, "start_time" to l.start, "end_time" to l.end,
                "platform" to e.saved.video.platform, "created_at" to e.createdAt,
                "video" to videoInfo(e.saved, baseUrl) + ("cover_url" to baseUrl + e.saved.video.thumbnailPath))
        }))
    }
    fun favouriteReply(p: StudyPhrase) =
        Reply.json(mapOf("status" to "success", "message" to if (p.isFavorite) "已收藏" else "已取消收藏", "is_favorite" to p.isFavorite))
    authed("POST", "/api/user-phrases/(\\d+)/toggle-favorite/") { call, user ->
        val p = user.study().phrases[id(call)] ?: return@authed Reply.error(404, "Not found.")
        p.isFavorite = !p.isFavorite
        favouriteReply(p)
    }
    authed("DELETE", "/api/user-phrases/(\\d+)/") { call, user ->
        val p = user.study().phrases.remove(id(call)) ?: return@authed Reply.error(404, "Not found.")
        p.extractions.forEach { user.study().extractions.remove(it.id) }
        deleted()
    }
    authed("GET", "/api/phrase-extractions/(\\d+)/favorite-status/") { call, user ->
        val e = user.study().extractions[id(call)] ?: return@authed Reply.error(404, "Not found.")
        Reply.json(mapOf("is_favorite" to e.phrase.isFavorite))
    }
    authed("POST", "/api/phrase-extractions/(\\d+)/toggle-favorite/") { call, user ->
        val e = user.study().extractions[id(call)] ?: return@authed Reply.error(404, "Not found.")
        e.phrase.isFavorite = !e.phrase.isFavorite
        favouriteReply(e.phrase)
    }
    authed("POST", "/api/phrases/add-custom/") { call, user ->
        val body = call.json()
        val original = call.str("original_phrase")?.trim().orEmpty()
        val line = Catalog.line(body.get("subtitle_id")?.asInt ?: -1)
        if (wordsOf(original).size < 2 || line == null)
            return@authed Reply.json(mapOf("success" to false, "message" to "短语至少两个词，且须来自字幕"), 400)
        val e = user.extractPhrase(store, user.saveVideo(store, line.first), line.second, original)
        Reply.json(mapOf("success" to true, "message" to "短语已添加", "phrase" to e.toVideoPhrase()))
    }

    // ---- sentences ----
    authed("GET", "/api/sentences/") { _, user ->
        val list = user.study().sentences.values.sortedByDescending { it.id }.map { s ->
            val start = lineOf(s.saved, s.line).start
            mapOf("id" to s.id, "text" to s.text, "translation" to s.translation, "video" to s.saved.id,
                "video_title" to s.saved.video.title, "video_url" to videoUrl(s.saved.video, baseUrl),
                "timestamp" to start, "start_time" to start, "created_at" to s.createdAt)
        }
        Reply.json(mapOf("results" to list, "count" to list.size))
    }
    authed("DELETE", "/api/sentences/(\\d+)/") { call, user ->
        if (user.study().sentences.remove(id(call)) != null) deleted() else Reply.error(404, "Not found.")
    }
    authed("POST", "/api/add-sentence/") { call, user ->
        val line = Catalog.line(call.json().get("subtitle_id")?.asInt ?: -1)
            ?: return@authed Reply.error(404, "字幕不存在")
        val saved = user.saveVideo(store, line.first)
        val s = synchronized(user.study()) {
            user.study().sentences.values.firstOrNull { it.saved.id == saved.id && it.line == line.second }
                ?: StudySentence(store.nextId(), saved, line.second, call.str("text") ?: line.first.lines[line.second].text,
                    call.str("translation").orEmpty(), nowStamp()).also { user.study().sentences[it.id] = it }
        }
        Reply.json(mapOf("message" to "句子已保存", "sentence_id" to s.id), 201)
    }
}
