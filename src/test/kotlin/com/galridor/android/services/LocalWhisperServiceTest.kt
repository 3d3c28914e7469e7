/*
 * Runs LocalWhisperService on audio that the shadowed MediaExtractor and MediaCodec supply.
 * registerAudio ties a file path to a sine-tone PCM track and registers a pass-through decoder, so
 * the service's decoding stage reads real samples from a file whose own bytes are irrelevant.
 * setUp starts StubBackend and clears the WhisperModelManager and LocalWhisperService singletons,
 * so each test gets a fresh model manager and service. One test downloads the TINY model and
 * checks the segments and the progress stages. The other checks the distinct errors for a model
 * never downloaded and for a model file that is not a model.
 */
package com.galridor.android.services

import android.content.Context
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import com.galridor.android.managers.WhisperModelManager
import com.galridor.android.testing.StubBackend
import com.galridor.android.testing.resetSingleton
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LocalWhisperServiceTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubBackend.start()
        resetSingleton(WhisperModelManager::class.java)
        resetSingleton(LocalWhisperService::class.java)
    }

    companion object {
        /** Lets the platform decoder read the file at `path` as 16-bit mono PCM of a tone of the given length. */
        fun registerAudio(path: String, seconds: Int, sampleRate: Int = 16000) {
            // Two bytes per 16-bit sample: 3 s at 22050 Hz is 66150 samples, or 132300 bytes.
            val pcm = ByteBuffer.allocate(seconds * sampleRate * 2).order(ByteOrder.LITTLE_ENDIAN)
            // A tone at amplitude 8000, well inside the 16-bit range, advancing 0.07 radians per
            // sample.
            repeat(seconds * sampleRate) { pcm.putShort((8000 * sin(it * 0.07)).toInt().toShort()) }
            // The decoder below is registered for the same "audio/mpeg" type, so the extractor's
            // track and the codec match up.
            val format = MediaFormat.createAudioFormat("audio/mpeg", sampleRate, 1)
            // The duration is in microseconds: 3 s is 3,000,000.
            format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm.array())
            // The codec copies each input buffer to its output unchanged, in 4096-byte buffers, so
            // the decoded output is exactly the PCM built above.
            ShadowMediaCodec.addDecoder("audio/mpeg", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        }
    }

    private fun audioFile(name: String, seconds: Int, sampleRate: Int = 16000): File =
        File(context.cacheDir, name).apply { writeBytes(ByteArray(16)) }.also { registerAudio(it.absolutePath, seconds, sampleRate) }

    @Test
    fun transcribesWithTheDownloadedModelThroughItsStages() {
        runBlocking { WhisperModelManager.getInstance(context).download(WhisperModelSize.TINY) }.getOrThrow()
        val progress = mutableListOf<Double>()
        val audio = audioFile("talk.mp3", seconds = 3, sampleRate = 22050)
        val segments = runBlocking {
            LocalWhisperService.getInstance(context).transcribe(audio, WhisperModelSize.TINY, "en") { progress += it }
        }.getOrThrow()

        assertTrue(segments.isNotEmpty() && segments.all { it.text.isNotBlank() && it.endTime >= it.startTime })
        // Decoding up to 0.3, loading to 0.35, the engine to 0.95, then done; never backwards.
        assertEquals(progress.sorted(), progress)
        assertTrue(progress.any { it > 0.35 && it <= 0.95 })
        // The first value at or above 0.3 must be exactly 0.3, the end of decoding, and the last
        // value must be exactly 1.0.
        assertEquals(listOf(0.3, 1.0), listOf(progress.first { it >= 0.3 }, progress.last()))
    }

    @Test
    fun aMissingOrUnreadableModelFailsWithItsOwnError() {
        val service = LocalWhisperService.getInstance(context)
        val audio = audioFile("short.mp3", seconds = 1)
        // SMALL was never downloaded in this test, so the service fails before reading any model.
        assertEquals(WhisperException.ModelNotDownloaded, runBlocking { service.transcribe(audio, WhisperModelSize.SMALL) {} }.exceptionOrNull())
        // Writes text where the SMALL model file is expected. The file now exists but cannot be
        // loaded, which yields ModelNotFound instead.
        File(context.filesDir, "whisper_models/ggml-small.bin").apply { parentFile!!.mkdirs() }.writeText("not a model")
        assertEquals(WhisperException.ModelNotFound, runBlocking { service.transcribe(audio, WhisperModelSize.SMALL) {} }.exceptionOrNull())
    }
}
