/*
 * Gives the Anki UI tests a shared base and a user helper. AnkiComposeTest starts StubBackend once
 * per test class and provides a compose rule, an application context and a text wait. AnkiUser
 * signs in a new user and adds each given text as a card through the app's API, keeping the token
 * and the created cards for later calls.
 */
package com.galridor.android.ui.anki

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.AddWordToAnkiRequest
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.testing.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule

/** A Compose test against the stand-in backend. */
abstract class AnkiComposeTest {
    companion object {
        /**
         * Runs once per class, before any test composes content or calls the API.
         */
        @BeforeClass @JvmStatic fun backend() { StubBackend.start() }
    }

    @get:Rule val composeRule = createComposeRule()
    val context: Context = ApplicationProvider.getApplicationContext()

    fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
}

/** A signed-in stand-in user with the given texts added to Anki through the app's add-to-Anki call. */
class AnkiUser(context: Context, vararg texts: String) {
    /**
     * Prefixes the first token issued at sign-in with "Token " to form the value passed to every
     * ankiApiService call.
     */
    val token = "Token " + StubBackend.signIn(context).tokens.first()
    val cards: List<AnkiCard> = texts.map { text ->
        runBlocking { ApiConfig.ankiApiService.addWordToAnki(token, AddWordToAnkiRequest(wordText = text)) }.body()!!.card!!
    }

    /**
     * Lets tests call suspend API methods without managing a coroutine scope.
     */
    fun <T> call(block: suspend () -> T): T = runBlocking { block() }
}
