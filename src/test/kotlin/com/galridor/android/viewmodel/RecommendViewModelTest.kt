/*
 * Checks that RecommendViewModel caches the feed it fetched, so a later instance shows the same
 * list at once.
 */
package com.galridor.android.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendViewModelTest {
    @Test
    fun theFetchedFeedStaysCachedForTheNextScreen() {
        StubBackend.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        // Removing this cache entry makes the first view model fetch from the stub server instead
        // of showing a feed cached earlier.
        runBlocking { CacheManager.getInstance().remove("recommended_videos_all_1") }

        val first = RecommendViewModel(app)
        awaitMain { first.videos.value.isNotEmpty() }
        // The order expected is the stub server's feed of five catalog videos.
        assertEquals(listOf("M7lc1UVf-VE", "dQw4w9WgXcQ", "BV1St411Long", "9bZkp7q19f0", "BV1xx411c7mD"), first.videos.value.map { it.videoId })

        // The second view model reads the cache at once, before any network answer could arrive.
        assertEquals(first.videos.value, RecommendViewModel(app).videos.value)
    }
}
