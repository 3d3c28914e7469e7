package com.galridor.android.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.material3.Text
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.navigation.ClipboardVideoLinkDialog
import com.galridor.android.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * A video link on the clipboard offers the dialog; Open goes to the video page with the id taken
 * from the link.
 */
@RunWith(RobolectricTestRunner::class)
class ClipboardServiceTest {

    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var nav: NavHostController

    private fun copy(text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("link", text))
    }

    /** Copies `text`, lets the service see it, opens the link and returns the video page's arguments. */
    private fun openFromClipboard(service: ClipboardService, text: String): List<String?> {
        copy(text)
        compose.runOnUiThread { service.checkClipboardForVideoLinks() }
        compose.onNodeWithText("打开").performClick()
        compose.waitForIdle()
        val args = nav.currentBackStackEntry!!.arguments!!
        return listOf(args.getString("videoId"), args.getString("videoTitle"), args.getString("platform"))
    }

    @Test
    fun linksOpenTheVideoPageWithTheirIds() {
        val service = ClipboardService(context)
        compose.setContent {
            val navController = rememberNavController().also { nav = it }
            NavHost(navController, startDestination = "home") {
                composable("home") { Text("home") }
                composable(Screen.VideoDetail.route) { Text("video") }
            }
            ClipboardVideoLinkDialog(service, navController)
        }

        assertEquals(
            listOf("BV1ab2CD3", "一分钟英语 合集", "bilibili"),
            openFromClipboard(service, "【一分钟英语 合集-哔哩哔哩】 https://www.bilibili.com/video/BV1ab2CD3/?p=2&spm_id_from=333")
        )
        assertEquals(
            listOf("dQw4w9WgXcQ", "视频", "youtube"),
            openFromClipboard(service, "look https://youtu.be/dQw4w9WgXcQ?t=5 here")
        )
        // A b23.tv short link keeps its path, "/" and all, as the id.
        assertEquals(
            listOf("b23.tv/1xbqRR0", "视频", "bilibili"),
            openFromClipboard(service, "https://b23.tv/1xbqRR0")
        )

        // A link already opened is not offered again.
        copy("again https://b23.tv/1xbqRR0")
        compose.runOnUiThread { service.checkClipboardForVideoLinks() }
        assertFalse(service.showVideoLinkAlert)

        // Copied text that holds no link stays out of the system log.
        copy("my password is hunter2")
        compose.runOnUiThread { service.checkClipboardForVideoLinks() }
        assertFalse(ShadowLog.getLogs().any { "hunter2" in it.msg })
    }
}
