// Stand-in for the app backend's Anki review calls (AnkiApiService, see StubServer.kt): each user's
// deck of word, phrase and sentence cards, today's queue under the per-type daily limits, the
// next-states preview, reviews moved by the plain spaced-repetition rule in `outcome` below,
// statistics and per-user settings. Cards come from `POST anki/add-word/` (one word makes a word
// card, text ending in . ? or ! a sentence card, other text a phrase card) and, on each call, from
// the user's favourite words and kept phrases and sentences in the study stand-in (`User.study()`).
// A card's context sentence and video are the Catalog lines holding its text. Translations and
// meanings are plain stand-ins built from the text.
package com.galridor.stubs

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.roundToLong

private const val DAY = 24 * 60L
private val KINDS = listOf("word", "phrase", "sentence")

/** Six-digit microseconds and an offset, as the real backend sends them. */
private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC)
private fun fmt(t: Instant?) = t?.let { timeFormat.format(it) }

private class Card(val id: Int, val kind: String, val text: String, val createdAt: Instant) {
    var due: Instant = createdAt
    var state = 0 // 0 new, 1 learning, 2 review, 3 relearning
    var reps = 0
    var lapses = 0
    var intervalMinutes = 0L
    var difficulty: Double? = null
    var lastReview: Instant? = null
    var suspended = false
    var updatedAt: Instant? = null
}

private class Review(val kind: String, val rating: Int, val at: Instant, val wasNew: Boolean)

private class Deck(val settingsId: Int, created: Instant) {
    val cards = mutableListOf<Card>()
    val log = mutableListOf<Review>()
    val settings: MutableMap<String, Any?> = linkedMapOf(
        "id" to settingsId, "request_retention" to 0.9, "maximum_interval" to 36500,
        "word_new_cards_per_day" to 10, "phrase_new_cards_per_day" to 5, "sentence_new_cards_per_day" to 5,
        "word_review_cards_per_day" to 100, "phrase_review_cards_per_day" to 50, "sentence_review_cards_per_day" to 50,
        "learn_ahead_limit" to 20, "enable_notifications" to false, "notification_time" to null,
        "created_at" to fmt(created), "updated_at" to fmt(created)
    )

    fun int(key: String) = (settings[key] as Number).toInt()

    fun add(store: Store, kind: String, text: String): Card =
        cards.firstOrNull { it.kind == kind && it.text.equals(text, true) }
            ?: Card(store.nextId(), kind, text, Instant.now()).also { cards += it }
}

private fun kindOf(text: String): String = when {
    !text.trim().contains(' ') -> "word"
    text.trimEnd().last() in ".?!" -> "sentence"
    else -> "phrase"
}

/**
 * The rule: a new or learning card steps 1 min (Again), 6 min (Hard), 10 min (Good on a new card,
 * 1 day after that) or 4 days (Easy); a review card's interval grows ×1.2, ×2.5 or ×3.5 days and
 * Again sends it to 10 minutes of relearning. Capped at maximum_interval days.
 * Returns the interval in minutes and the new state.
 */
private fun outcome(c: Card, rating: Int, maxDays: Int): Pair<Long, Int> {
    val minutes = if (c.state != 2) {
        when (rating) { 1 -> 1L; 2 -> 6L; 3 -> if (c.state == 0) 10L else DAY; else -> 4 * DAY }
    } else {
        val days = maxOf(1L, c.intervalMinutes / DAY).toDouble()
        val hard = maxOf(1L, (days * 1.2).roundToLong())
        val good = maxOf(hard + 1, (days * 2.5).roundToLong())
        when (rating) { 1 -> 10L; 2 -> hard * DAY; 3 -> good * DAY; else -> maxOf(good + 1, (days * 3.5).roundToLong()) * DAY }
    }
    val capped = minOf(minutes, maxDays * DAY)
    val state = when {
        capped >= DAY -> 2
        c.state == 2 || c.state == 3 -> 3
        else -> 1
    }
    return capped to state
}

internal fun StubServer.ankiRoutes() {
    fun deck(user: User): Deck {
        val deck = user.area("ankiDeck") { Deck(store.nextId(), Instant.now()) }
        val study = user.study()
        synchronized(deck) {
            study.words.values.filter { it.isFavorite }.forEach { deck.add(store, "word", it.text) }
            study.phrases.values.forEach { deck.add(store, "phrase", it.text) }
            study.sentences.values.forEach { deck.add(store, "sentence", it.text) }
        }
        return deck
    }

    fun cardJson(user: User, c: Card): Map<String, Any?> {
        val pattern = Regex("\\b" + Regex.escape(c.text) + "\\b", RegexOption.IGNORE_CASE)
        val context = Catalog.videos.filter { it.platform != "podcast" }
            .flatMap { v -> v.lines.filter { pattern.containsMatchIn(it.text) }.map { v to it } }
        fun source(v: CatalogVideo, line: Line) = videoInfo(user.saveVideo(store, v), baseUrl).let { info ->
            mapOf(
                "video_id" to info["id"], "video_title" to info["title"], "video_url" to info["url"],
                "video_platform" to info["platform"], "podcast_episode_uuid" to null, "podcast_series_name" to null,
                "cover_image_url" to null, "start_time" to line.start
            )
        }
        val first = context.firstOrNull()
        val meaning = "「${c.text}」的意思"
        val phraseSentence = if (c.kind == "word" || first == null) null else mapOf(
            "sentence" to first.second.text, "translation" to "（译文）${first.second.text}",
            "chinese_meaning" to meaning.takeIf { c.kind == "phrase" },
            "original_phrase" to c.text.takeIf { c.kind == "phrase" }
        ) + source(first.first, first.second)
        val references = if (c.kind != "word") null else context.take(5).mapIndexed { i, (v, line) ->
            mapOf(
                "id" to c.id * 10 + i, "context" to line.text,
                "highlighted_context" to line.text.replace(pattern) { "<b>${it.value}</b>" },
                "translation" to "（译文）${line.text}", "end_time" to line.end
            ) + source(v, line)
        }
        return mapOf(
            "id" to c.id, "user_word" to c.id.takeIf { c.kind == "word" },
            "content_text" to c.text.takeIf { c.kind != "word" }, "word_text" to c.text,
            "word_translation" to meaning, "word_phonetic" to null, "word_uk_phonetic" to null, "word_us_phonetic" to null,
            "due" to fmt(c.due), "stability" to (c.intervalMinutes / DAY.toDouble()).takeIf { c.reps > 0 },
            "difficulty" to c.difficulty,
            "elapsed_days" to (c.lastReview?.let { ChronoUnit.DAYS.between(it, Instant.now()) } ?: 0L),
            "scheduled_days" to c.intervalMinutes / DAY, "reps" to c.reps, "lapses" to c.lapses, "state" to c.state,
            "last_review" to fmt(c.lastReview), "is_suspended" to c.suspended,
            "created_at" to fmt(c.createdAt), "updated_at" to fmt(c.updatedAt),
            "references" to references, "phrase_sentence" to phraseSentence,
            "video_id" to first?.let { user.saveVideo(store, it.first).id },
            "start_time" to first?.second?.start, "end_time" to first?.second?.end
        )
    }

    fun preview(deck: Deck, c: Card, now: Instant) = listOf("again", "hard", "good", "easy").mapIndexed { i, name ->
        val minutes = outcome(c, i + 1, deck.int("maximum_interval")).first
        name to mapOf("days" to minutes / DAY, "minutes" to minutes, "due" to fmt(now.plus(minutes, ChronoUnit.MINUTES)))
    }.toMap()

    fun isToday(t: Instant, now: Instant) = t.atOffset(ZoneOffset.UTC).toLocalDate() == now.atOffset(ZoneOffset.UTC).toLocalDate()

    /** New cards up to the type's daily new limit, then cards due before the day ends up to its review limit. */
    fun todayQueue(deck: Deck, kind: String?, now: Instant): List<Card> {
        val endOfDay = now.atOffset(ZoneOffset.UTC).toLocalDate().plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC)
        return (kind?.let { listOf(it) } ?: KINDS).flatMap { k ->
            val cards = deck.cards.filter { it.kind == k && !it.suspended }
            val todayLog = deck.log.filter { it.kind == k && isToday(it.at, now) }
            val newLeft = deck.int("${k}_new_cards_per_day") - todayLog.count { it.wasNew }
            val reviewLeft = deck.int("${k}_review_cards_per_day") - todayLog.count { !it.wasNew }
            cards.filter { it.state == 0 }.take(maxOf(0, newLeft)) +
                cards.filter { it.state != 0 && it.due < endOfDay }.sortedBy { it.due }.take(maxOf(0, reviewLeft))
        }.sortedBy { it.due }
    }

    fun Deck.card(id: String): Card? = cards.firstOrNull { it.id.toString() == id }

    authed("GET", "/api/anki/cards/today/") { call, user ->
        val deck = deck(user)
        synchronized(deck) {
            val cards = todayQueue(deck, call.query["card_type"]?.takeIf { it in KINDS }, Instant.now())
            Reply.json(mapOf("success" to true, "count" to cards.size, "cards" to cards.map { cardJson(user, it) }))
        }
    }

    authed("GET", "/api/anki/cards/") { call, user ->
        val deck = deck(user)
        synchronized(deck) {
            val limit = call.query["limit"]?.toIntOrNull() ?: 50
            Reply.json(mapOf("count" to deck.cards.size, "next" to null, "previous" to null,
                "results" to deck.cards.take(limit).map { cardJson(user, it) }))
        }
    }

    authed("GET", "/api/anki/cards/random_card/") { _, user ->
        val deck = deck(user)
        synchronized(deck) {
            deck.cards.randomOrNull()?.let { Reply.json(cardJson(user, it)) } ?: Reply.error(404, "没有卡片")
        }
    }

    authed("GET", "/api/anki/cards/(\\d+)/next-states/") { call, user ->
        val deck = deck(user)
        synchronized(deck) {
            val card = deck.card(call.params[0]) ?: return@authed Reply.error(404, "卡片不存在")
            // A suspended card is out of the schedule, so it has no preview.
            if (card.suspended) return@authed Reply.error(409, "卡片已暂停")
            Reply.json(preview(deck, card, Instant.now()))
        }
    }

    authed("POST", "/api/anki/cards/(\\d+)/suspend/") { call, user ->
        val deck = deck(user)
        synchronized(deck) {
            val card = deck.card(call.params[0]) ?: return@authed Reply.error(404, "卡片不存在")
            card.suspended = !card.suspended
            Reply.json(mapOf("success" to true, "is_suspended" to card.suspended))
        }
    }

    authed("POST", "/api/anki/add-word/") { call, user ->
        val body = call.json()
        val wordId = body.get("word_id")?.takeIf { !it.isJsonNull }?.asString
        val text = call.str("word_text")?.trim()?.takeIf { it.isNotEmpty() }
            ?: user.study().words.values.firstOrNull { it.id.toString() == wordId }?.text
            ?: return@authed Reply.json(mapOf("success" to false, "message" to "缺少单词", "card" to null), 400)
        val deck = deck(user)
        synchronized(deck) {
            val before = deck.cards.size
            val card = deck.add(store, kindOf(text), text)
            Reply.json(mapOf("success" to true, "message" to if (deck.cards.size > before) "已加入复习" else "已在复习列表中",
                "card" to cardJson(user, card)))
        }
    }

    authed("POST", "/api/anki/review/") { call, user ->
        val body = call.json()
        val rating = body.get("rating")?.asInt ?: 0
        if (rating !in 1..4) return@authed Reply.error(400, "rating 必须是 1-4")
        val deck = deck(user)
        synchronized(deck) {
            val card = deck.card(body.get("card_id")?.asString ?: "") ?: return@authed Reply.error(404, "卡片不存在")
            val now = Instant.now()
            val (minutes, state) = outcome(card, rating, deck.int("maximum_interval"))
            // The previewed due the client sends back is kept, so the card is due when the button said.
            val predicted = call.str("predicted_due")?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }
            deck.log += Review(card.kind, rating, now, card.state == 0)
            if (card.state == 2 && rating == 1) card.lapses++
            card.due = predicted ?: now.plus(minutes, ChronoUnit.MINUTES)
            card.intervalMinutes = minutes
            card.state = state
            card.reps++
            card.difficulty = ((card.difficulty ?: 5.0) + (2 - rating) * (if (rating == 1) 2.0 else 1.0)).coerceIn(1.0, 10.0)
            card.lastReview = now
            card.updatedAt = now
            Reply.json(mapOf("success" to true, "message" to "复习已记录", "card" to cardJson(user, card),
                "next_review" to fmt(card.due), "next_states" to preview(deck, card, now)))
        }
    }

    authed("GET", "/api/anki/stats/") { _, user ->
        val deck = deck(user)
        synchronized(deck) {
            val now = Instant.now()
            val queue = todayQueue(deck, null, now)
            val today = deck.log.filter { isToday(it.at, now) }
            val reviewCards = deck.cards.filter { it.state == 2 }
            val days = (6 downTo 0).map { back ->
                val date = now.atOffset(ZoneOffset.UTC).toLocalDate().minusDays(back.toLong())
                val log = deck.log.filter { it.at.atOffset(ZoneOffset.UTC).toLocalDate() == date }
                mapOf("date" to date.toString(), "total" to log.size) +
                    listOf("again", "hard", "good", "easy").mapIndexed { i, name -> name to log.count { it.rating == i + 1 } }
            }
            Reply.json(mapOf("stats" to mapOf(
                "total_cards" to deck.cards.size,
                "new_cards" to deck.cards.count { it.state == 0 },
                "learning_cards" to deck.cards.count { it.state == 1 || it.state == 3 },
                "review_cards" to reviewCards.size,
                "due_today" to queue.size + today.size,
                "new_cards_due_today" to queue.count { it.state == 0 },
                "review_cards_due_today" to queue.count { it.state != 0 },
                "reviewed_today" to today.size,
                "new_today" to today.count { it.wasNew },
                "accuracy" to if (deck.log.isEmpty()) 0.0 else deck.log.count { it.rating > 1 } * 100.0 / deck.log.size,
                "average_interval" to if (reviewCards.isEmpty()) 0.0 else reviewCards.map { it.intervalMinutes / DAY.toDouble() }.average(),
                "reviews_last_7_days" to days,
                "card_type_distribution" to KINDS.associateWith { k -> deck.cards.count { it.kind == k } }
            )))
        }
    }

    authed("GET", "/api/anki/settings/") { _, user ->
        val deck = deck(user)
        synchronized(deck) { Reply.json(deck.settings) }
    }

    authed("PUT", "/api/anki/settings/(\\d+)/") { call, user ->
        val deck = deck(user)
        synchronized(deck) {
            if (call.params[0] != deck.settingsId.toString()) return@authed Reply.error(404, "设置不存在")
            val body = call.json()
            deck.settings.keys.filter { it !in setOf("id", "created_at", "updated_at") && body.has(it) }.forEach { key ->
                val value = body.get(key)
                deck.settings[key] = when {
                    value.isJsonNull -> null
                    deck.settings[key] is Boolean -> value.asBoolean
                    deck.settings[key] is Double -> value.asDouble
                    key == "notification_time" -> value.asString
                    else -> value.asInt
                }
            }
            deck.settings["updated_at"] = fmt(Instant.now())
            Reply.json(deck.settings)
        }
    }
}
