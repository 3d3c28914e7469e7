/*
 * Click handler that builds a video id, a platform and a start time from the sentence's URL and
 * timestamp. It passes them, with the title, to the navigation callback.
 */
package com.galridor.android.ui.sentence

internal class SentenceVideoNavigation(private val sentence: SentenceItem, private val onNavigateToVideoDetail: (String, String, String, Double) -> Unit) :
    () -> Unit {
    override fun invoke() {
        val videoId = extractVideoId(sentence.videoUrl)
        val platform = detectPlatform(sentence.videoUrl)
        val timestamp = parseTimestamp(sentence.timestamp)
        // An empty id makes the click do nothing.
        if (videoId.isNotEmpty()) {
            onNavigateToVideoDetail(
                videoId,
                sentence.videoTitle,
                platform,
                timestamp
            )
        }
    }
}
