/*
 * Checks the grammar analysis sheet for one catalog subtitle line. A fresh analysis shows its
 * sections, uses one unit of the user's quota, and lets a key phrase be added to and removed from
 * the user's study phrases. A stored analysis JSON is shown without any request or quota use. A
 * signed-out request shows the error, with a retry that succeeds once the user is signed in.
 */
package com.galridor.android.ui.video.subtitle

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.testing.StubBackend
import com.galridor.android.ui.video.components.GrammarAnalysisDialog
import com.galridor.stubs.Catalog
import com.galridor.stubs.Quota
import com.galridor.stubs.User
import com.galridor.stubs.lineId
import com.galridor.stubs.study
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrammarAnalysisSheetTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val video = Catalog.find("dQw4w9WgXcQ")!!
    private val sentence = video.lines[3].text

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun described(text: String) = compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Shows the dialog already open. When existing is given, it is a stored analysis JSON that
     * should be shown instead of requesting one.
     */
    private fun showSheet(existing: String? = null) = compose.setContent {
        GrammarAnalysisDialog(
            showDialog = true, sentence = sentence, subtitleId = video.lineId(3), existingAnalysis = existing,
            userPreferencesRepository = UserPreferencesRepository(context), onDismiss = {}, onClearData = {}
        )
    }

    @Test
    fun analysisShowsItsSectionsAndAddsThenRemovesAKeyPhrase() {
        val user: User = StubBackend.signIn(context)
        showSheet()
        compose.waitUntil(10_000) { shown("关键短语") }
        compose.onNodeWithText("句子结构").assertExists()
        compose.onNodeWithText("write down").assertExists()
        // The stub counts paid actions in the user's quota area, so one analysis request gives 1.
        assertEquals(1, user.area("quota") { Quota() }.used)

        // 加入我的短语 (add to my phrases) turns into 移出我的短语 (remove from my phrases) once the server
        // has kept the phrase. The kept phrases are then read straight from the stub user's study
        // data.
        compose.onNodeWithContentDescription("加入我的短语").performClick()
        compose.waitUntil(10_000) { described("移出我的短语") }
        assertEquals(listOf("write down"), user.study().phrases.values.map { it.text })

        compose.onNodeWithContentDescription("移出我的短语").performClick()
        compose.waitUntil(10_000) { described("加入我的短语") }
        assertEquals(emptyList<String>(), user.study().phrases.values.map { it.text })
    }

    @Test
    fun storedAnalysisIsShownWithoutARequestWithStructuresFolded() {
        val user: User = StubBackend.signIn(context)
        // Stored JSON in the backend's snake_case shape. Its sentence_type shows up as 句型
        // (sentence type) once the folded structures section is opened.
        val stored = """{"sentence_type":"祈使句","sentence_structures":[],"key_phrases":[],"grammar_points":["保存的分析"]}"""
        showSheet(stored)
        compose.waitUntil { shown("关键短语") }
        // 句子结构 (sentence structure) starts folded, so its content exists only after this click.
        compose.onNodeWithText("句子结构").performClick()
        compose.onNodeWithText("句型：祈使句").assertExists()
        // Zero quota used shows that no analysis request was made.
        assertEquals(0, user.area("quota") { Quota() }.used)
    }

    @Test
    fun signedOutAnalysisReportsTheErrorAndRetries() {
        // This test makes no signIn call before showing the sheet, and it expects the request to
        // fail with 未登录 (not signed in) next to 重试 (retry).
        showSheet()
        compose.waitUntil(10_000) { shown("重试") }
        compose.onNodeWithText("未登录").assertExists()
        // After signing in, pressing retry must repeat the request and show the analysis.
        StubBackend.signIn(context)
        compose.onNodeWithText("重试").performClick()
        compose.waitUntil(10_000) { shown("关键短语") }
    }
}
