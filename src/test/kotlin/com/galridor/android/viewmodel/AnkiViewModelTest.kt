/*
 * Tests AnkiViewModel against the stub backend's Anki routes. The previewed due date is sent with
 * a rating and kept as the card's due. A card rated into the learn-ahead window is requeued rather
 * than counted as done. A failed next-states preview falls back to placeholder intervals and
 * leaves the due to the server. The class also checks that AnkiCardType round-trips its API value
 * and that six-digit fractional seconds parse to the right millisecond.
 */
package com.galridor.android.viewmodel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiRating
import com.galridor.android.data.model.AnkiSettings
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.awaitMain
import com.galridor.android.ui.anki.AnkiUser
import java.time.Instant
import java.time.OffsetDateTime
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnkiViewModelTest {
    companion object {
        /**
         * Starts the stub server once for the whole class; each review test makes its own user
         * through AnkiUser.
         */
        @BeforeClass @JvmStatic fun backend() { StubBackend.start() }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds a view model and waits until the first card, its previewed due dates and the settings
     * have all arrived. A rating needs the current card and sends that card's previewed due.
     */
    private fun startReview(): AnkiViewModel =
        AnkiViewModel(context, ApiConfig.ankiApiService, UserPreferencesRepository(context)).apply {
            loadInitialData()
            awaitMain { currentCard.value != null && predictedDueDates.value.isNotEmpty() && settings.value != null }
        }

    @Test
    fun ratingSendsThePreviewedDueAndRequeuesOnlyCardsDueInsideTheLearnAheadWindow() {
        val user = AnkiUser(context, "patience", "coffee")
        val vm = startReview()
        // For a new card the stub's preview is 1, 6 and 10 minutes and 4 days. The view model is
        // expected to give minute steps as negative numbers and day steps as positive ones.
        assertEquals(mapOf("again" to -1, "hard" to -6, "good" to -10, "easy" to 4), vm.predictedDays.value)
        val previewedGood = vm.predictedDueDates.value.getValue("good")

        // Good on a new card: due in 10 minutes, inside the default 20-minute window, so it goes back in the queue.
        vm.submitReview(AnkiRating.GOOD)
        awaitMain { vm.currentCard.value?.id == user.cards[1].id && !vm.isReviewing.value }
        // The due stored on the server equals the previewed Good due to the millisecond, because
        // the review route keeps the predicted_due that the client sends.
        val stored = user.call { ApiConfig.ankiApiService.getAllCards(user.token) }.body()!!.results.first { it.id == user.cards[0].id }
        assertEquals(OffsetDateTime.parse(previewedGood).toInstant().toEpochMilli(), stored.due.time)
        // cards[0], now due in 10 minutes, is requeued behind cards[1]. Nothing counts as
        // completed yet, though progress is already above zero.
        assertEquals(listOf(user.cards[1].id, user.cards[0].id), vm.todayCards.value.map { it.id })
        assertEquals(0, vm.completedToday.value)
        assertTrue(vm.getTodayProgress() > 0.0)

        // With a 5-minute window the same 10-minute step counts the card as done.
        vm.updateSettings(vm.settings.value!!.copy(learnAheadLimit = 5))
        // Updating the settings reloads them. The wait also needs fresh previews, because the next
        // rating sends a previewed due.
        awaitMain { vm.settings.value?.learnAheadLimit == 5 && !vm.isLoading.value && vm.predictedDueDates.value.isNotEmpty() }
        vm.submitReview(AnkiRating.GOOD)
        awaitMain { vm.completedToday.value == 1 && !vm.isReviewing.value }
        // cards[1] took the same 10-minute Good step, which now lies beyond the 5-minute window,
        // so it leaves the queue and completedToday becomes 1.
        assertEquals(listOf(user.cards[0].id), vm.todayCards.value.map { it.id })
    }

    @Test
    fun failedPreviewFallsBackToPlaceholderIntervalsAndRatesWithoutAPredictedDue() {
        val user = AnkiUser(context, "patience", "coffee")
        val vm = startReview()
        // Suspending cards[1] on the server makes its next-states route answer 409, so the preview
        // fails once it becomes the current card.
        user.call { ApiConfig.ankiApiService.toggleSuspend(user.token, user.cards[1].id) }

        vm.submitReview(AnkiRating.EASY)
        // The due dates are dropped as soon as the card changes; the placeholders come with the failed answer.
        awaitMain { vm.currentCard.value?.id == user.cards[1].id && vm.predictedDays.value["easy"] == 15 && !vm.isReviewing.value }
        assertTrue(vm.predictedDueDates.value.isEmpty())
        // These placeholders differ from the real new-card preview in Hard (-5 against -6) and
        // Easy (15 against 4), which is how the two can be told apart.
        assertEquals(mapOf("again" to -1, "hard" to -5, "good" to -10, "easy" to 15), vm.predictedDays.value)

        // This rating carries no predicted due. The review route does not check suspension, so it
        // sets the due itself: Again on a new card is 1 minute.
        vm.submitReview(AnkiRating.AGAIN)
        awaitMain { !vm.isReviewing.value && vm.currentCard.value?.reps == 1 }
        val due = vm.currentCard.value!!.due.time - System.currentTimeMillis()
        assertTrue("server-made due about a minute away: $due", due in 0..60_000)
    }

    @Test
    fun cardTypeSurvivesTheRouteArgumentAndUnknownValuesMeanAll() {
        // Each card type must come back unchanged from its apiValue, as when it is passed as a
        // route argument. Unknown values and null must map to ALL.
        AnkiCardType.entries.forEach { assertEquals(it, AnkiCardType.fromApiValue(it.apiValue)) }
        assertEquals(AnkiCardType.ALL, AnkiCardType.fromApiValue("bogus"))
        assertEquals(AnkiCardType.ALL, AnkiCardType.fromApiValue(null))
    }

    @Test
    fun dueTimesWithSixDigitMicrosecondsKeepTheirMilliseconds() {
        // The fraction has six digits, 999999 microseconds. Parsed through the Retrofit converter,
        // it must give 999 ms, neither rounded into the next second nor dropped.
        val json = """{"id":1,"created_at":"2025-01-01T10:00:00.999999+00:00"}"""
        val settings = ApiConfig.retrofit.responseBodyConverter<AnkiSettings>(AnkiSettings::class.java, arrayOf())
            .convert(json.toResponseBody("application/json".toMediaType()))!!
        assertEquals(Instant.parse("2025-01-01T10:00:00.999Z").toEpochMilli(), settings.createdAt!!.time)
    }
}
