/*
 * Tests CacheManager's expiry, removal and disk persistence, with each suspending call run inside
 * runBlocking.
 */
package com.galridor.android.utils

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {

    /**
     * Calls init with the application context on every access before returning the shared
     * instance, so each test can use it without a setup method.
     */
    private val cache: CacheManager
        get() {
            CacheManager.init(ApplicationProvider.getApplicationContext())
            return CacheManager.getInstance()
        }

    @Test
    fun entriesExpireAfterTheirTimeAndNeverWithMaxValue() = runBlocking {
        // An expiry of -1 ms makes the entry stale at once. Long.MAX_VALUE must mean never, and
        // must not overflow into a time already past. With no expiry argument the default applies,
        // under which a fresh entry can be read back.
        cache.put("short", listOf("a", "b"), expiryTimeMillis = -1L)
        cache.put("forever", listOf("c"), expiryTimeMillis = Long.MAX_VALUE)
        cache.put("default", "value")

        assertNull(cache.get<List<String>>("short"))
        assertEquals(listOf("c"), cache.get<List<String>>("forever"))
        assertEquals("value", cache.get<String>("default"))
    }

    @Test
    fun removeDropsMemoryAndDiskCopies() = runBlocking {
        cache.put("key", "value")
        cache.remove("key")
        // has must be false after remove, so neither the memory map nor the file on disk may still
        // hold the key.
        assertEquals(false, cache.has("key"))
    }

    @Test
    fun entriesOnDiskOnlyAreFoundAndKeptUntilTheyExpire() = runBlocking {
        cache.put("words", listOf("apple"))
        cache.put("stale", listOf("pear"), expiryTimeMillis = -1L)
        cache.memoryCache.clear()  // as after a restart
        // With memory empty, has still finds the entry through its file.
        assertEquals(true, cache.has("words"))

        // clearExpired must delete the expired file but keep the fresh one, which get then reads
        // back from disk.
        cache.clearExpired()
        assertEquals(listOf("apple"), cache.get<List<String>>("words"))
        assertEquals(false, cache.getCacheFile("stale").exists())
    }
}
