/*
 * Checks that YouTubeApiService reads the subscriptions StubBackend holds for a Google token, with
 * their titles and subscriber counts, and that it fails for an unknown token.
 */
package com.galridor.android.data.api

import com.galridor.android.testing.StubBackend
import com.galridor.stubs.youtubeAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YouTubeApiServiceTest {
    @Test
    fun readsTheGoogleAccountsSubscriptionsWithTheirStatistics() = runBlocking {
        // A fresh token per run keeps this account apart from others in the shared store.
        val token = "google-${System.nanoTime()}"
        StubBackend.start().store.youtubeAccount(token).addAll(listOf("UCstandinscience", "UCstandinlearn"))

        val subs = YouTubeApiService().fetchAllSubscriptions(token).getOrThrow()

        // The expected order differs from the order in which the ids were added.
        assertEquals(listOf("UCstandinlearn", "UCstandinscience"), subs.map { it.channelId })
        assertEquals(listOf("Learn Daily", "Science Corner"), subs.map { it.title })
        assertEquals(listOf(16555, 98001), subs.map { it.subscriberCount })
        // 98001 subscribers are shown as 98.0K.
        assertEquals("98.0K", subs[1].formattedSubscriberCount)
        // An unknown token comes back as a failed Result rather than a thrown exception.
        assertTrue(YouTubeApiService().fetchAllSubscriptions("not-signed-in").isFailure)
    }
}
