package com.galridor.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.testing.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as its host here does (the README's start command): the stand-in servers on
 * 127.0.0.1 with the address settings pointed at them, then MainActivity under Robolectric
 * (GalriDorApplication first). It leaves the app on its first screen and writes what that screen
 * shows to target/app-start.png and target/app-start.txt. With -Dlaunch.signedIn=true a user's
 * session is stored first, so Main opens. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class AppLauncher {
    init {
        println("Stand-in servers on ${StubBackend.start().baseUrl}")
        if (System.getProperty("launch.signedIn") == "true") StubBackend.signIn(ApplicationProvider.getApplicationContext())
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The first screen is up once the splash has given way to a screen with text on it.
        app.waitUntil(20_000) { ShadowLooper.idleMainLooper(); texts().isNotEmpty() }
        app.waitForIdle()
        File("target").mkdirs()
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        app.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/app-start.txt").writeText(texts().joinToString("\n", postfix = "\n"))
        println("The app's first screen shows: ${texts()} (target/app-start.png, target/app-start.txt)")
    }

    private fun texts(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.children.forEach(::walk)
        }
        app.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::walk)
        return texts
    }
}
