// Stand-in data set (see StubServer.kt): the few videos, channels and podcast episodes that the
// stand-in's search, channel, recommendation, podcast and subtitle calls read, each with its
// subtitle lines, and each user's saved videos.
package com.galridor.stubs

class Line(val start: Double, val end: Double, val text: String)

class CatalogVideo(
    val platform: String,          // "youtube", "bilibili" or "podcast"
    val videoId: String,           // the platform's id (a podcast episode's uuid)
    val title: String,
    val channelId: String,
    val channelName: String,
    val duration: Double,
    val publishedAt: String,
    val viewCount: Long,
    val lines: List<Line>,
    val audioUrlPath: String? = null
) {
    val thumbnailPath: String get() = "/media/thumb/$videoId.png"
}

object Catalog {
    private fun lines(vararg texts: String): List<Line> =
        texts.mapIndexed { i, t -> Line(i * 4.0, i * 4.0 + 3.5, t) }

    val videos: List<CatalogVideo> = listOf(
        CatalogVideo("youtube", "dQw4w9WgXcQ", "How to learn a language from videos", "UCstandinlearn", "Learn Daily",
            212.0, "2026-11-02T10:00:00Z", 120345, lines(
                "Learning a language takes time and patience.",
                "Watch a short video every day.",
                "Repeat each sentence out loud.",
                "Write down the new words you hear.",
                "Review them again the next morning.")),
        CatalogVideo("youtube", "M7lc1UVf-VE", "Ordering coffee in English", "UCstandinlearn", "Learn Daily",
            95.0, "2026-11-20T08:30:00Z", 45210, lines(
                "Could I have a large coffee, please?",
                "Would you like milk with that?",
                "Yes please, and a little sugar.",
                "That will be three dollars.")),
        CatalogVideo("youtube", "9bZkp7q19f0", "The science of sleep", "UCstandinscience", "Science Corner",
            480.0, "2026-10-15T12:00:00Z", 980011, lines(
                "Sleep is essential for memory.",
                "During deep sleep the brain sorts what it learned.",
                "Most adults need seven to nine hours.")),
        CatalogVideo("bilibili", "BV1xx411c7mD", "Travel English for beginners", "30001", "English Trip",
            300.0, "2026-09-01T09:00:00Z", 23000, lines(
                "Where is the train station?",
                "It is two blocks from here.",
                "Thank you for your help.")),
        CatalogVideo("podcast", "ep-0001-standin", "Episode 1: Small talk at work", "pod-standin-1", "Everyday English Podcast",
            6.0, "2026-12-01T06:00:00Z", 0, lines(
                "Welcome to the show.",
                "Today we talk about small talk."), audioUrlPath = "/media/audio/ep-0001-standin.wav"),
        CatalogVideo("podcast", "ep-0002-standin", "Episode 2: Making plans", "pod-standin-1", "Everyday English Podcast",
            6.0, "2026-12-08T06:00:00Z", 0, lines(
                "Are you free this weekend?",
                "Let's meet on Saturday."), audioUrlPath = "/media/audio/ep-0002-standin.wav"),
        CatalogVideo("podcast", "ep-0003-standin", "Meetings that work", "pod-standin-2", "Business English Weekly",
            4.0, "2026-12-03T07:00:00Z", 0, lines(
                "Let's start the meeting.",
                "First, a quick update from sales."), audioUrlPath = "/media/audio/ep-0003-standin.wav"),
        CatalogVideo("podcast", "ep-0004-standin", "Bonus: listener questions", "pod-standin-2", "Business English Weekly",
            4.0, "2026-12-05T07:00:00Z", 0, lines(
                "Thanks for all your questions.")),
        // Long enough for more than two windows of ten lines (rolling translation and phrases).
        CatalogVideo("bilibili", "BV1St411Long", "A long talk on learning habits", "30002", "Study Habits",
            96.0, "2026-10-20T09:00:00Z", 5400, lines(
                "Good habits make learning much easier.", "Set up a quiet place to study.",
                "Put away your phone for an hour.", "Start with ten new words every day.",
                "Look up each word you do not know.", "Read the sentences out loud.",
                "In the morning your memory is fresh.", "Write down the phrases you like.",
                "Go over them again before bed.", "Small steps add up over time.",
                "Practice with a friend on weekends.", "Listen to podcasts during your commute.",
                "Watch short videos with subtitles.", "Pause and repeat the hard lines.",
                "Keep track of your progress.", "Do not give up when it gets hard.",
                "Mistakes are part of learning.", "Ask for help when you are stuck.",
                "Try to think in the new language.", "Read a short story at night.",
                "Review your notes after each lesson.", "Learning a language is a marathon not a sprint.",
                "Celebrate every small win.", "See you in the next lesson."))
    )

    fun find(videoId: String): CatalogVideo? = videos.firstOrNull { it.videoId == videoId }

    fun search(query: String, platform: String? = null): List<CatalogVideo> = videos.filter {
        (platform == null || it.platform == platform) &&
            (query.isBlank() || it.title.contains(query, true) || it.channelName.contains(query, true) ||
                it.lines.any { l -> l.text.contains(query, true) })
    }
}

/** A video that the user has opened (and so saved), with its database id. */
class SavedVideo(val id: Int, val video: CatalogVideo, val createdAt: String = java.time.Instant.now().toString())

/** The user's saved videos by database id; opening a video's subtitles saves it. */
fun User.savedVideos(): MutableMap<Int, SavedVideo> = area("savedVideos") { java.util.concurrent.ConcurrentHashMap<Int, SavedVideo>() }

fun User.saveVideo(store: Store, video: CatalogVideo): SavedVideo =
    savedVideos().values.firstOrNull { it.video.videoId == video.videoId }
        ?: SavedVideo(store.nextId(), video).also { savedVideos()[it.id] = it }

/** A subtitle line's id, the same for every user: (the video's place in the catalog + 1) * 1000 + the line's index. */
fun CatalogVideo.lineId(index: Int): Int = (Catalog.videos.indexOf(this) + 1) * 1000 + index

/** The video and line index that a subtitle line id names, or null. */
fun Catalog.line(id: Int): Pair<CatalogVideo, Int>? =
    videos.getOrNull(id / 1000 - 1)?.takeIf { id % 1000 < it.lines.size }?.let { it to id % 1000 }
