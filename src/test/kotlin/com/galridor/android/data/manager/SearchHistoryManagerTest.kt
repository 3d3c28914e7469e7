/*
 * Checks the search history's cap, deduplication, trimming and persistence.
 */
package com.galridor.android.data.manager

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryManagerTest {
    @Test
    fun keepsTheTenNewestQueriesOnceEachAndStoresThem() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val history = SearchHistoryManager(context)
        (1..11).forEach { history.addSearchQuery("query $it") }
        history.addSearchQuery("  QUERY 5 ")
        history.addSearchQuery("   ")

        // Eleven adds exceed the cap of ten, so query 1 drops out. The padded QUERY 5 is trimmed,
        // replaces query 5 and moves to the front, and the blank query adds nothing, which leaves
        // ten entries.
        val expected = listOf("QUERY 5") + (11 downTo 2).map { "query $it" }.filter { it != "query 5" }
        assertEquals(expected, history.searchHistory.value)
        // A second manager on the same context reads the same list back, so the history is stored
        // and not only held in memory.
        assertEquals(expected, SearchHistoryManager(context).searchHistory.value)
    }
}
