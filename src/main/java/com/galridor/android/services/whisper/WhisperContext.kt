/*
 * Wraps a native whisper.cpp model context to turn 16 kHz mono float PCM into timed text segments.
 * Audio runs through the engine in 30-second chunks, each with fresh greedy-sampling params
 * carrying the stored language. Each chunk's segment times are shifted onto the whole recording's
 * timeline and collected in one list, and progress is reported after each chunk. The list is
 * cleared when a run starts, so the index getters return only the latest run's results. The
 * expected order of calls is createContextFromFile, then optionally setLanguage, then
 * transcribeFromPCM, then the getters, and finally release.
 */
package com.galridor.android.services.whisper

import io.github.givimad.whisperjni.WhisperFullParams
import io.github.givimad.whisperjni.WhisperJNI
import io.github.givimad.whisperjni.WhisperSamplingStrategy
import java.nio.file.Paths

/**
 * whisper.cpp 上下文（通过 whisper-jni 调用本地库）
 *
 * 音频按 30 秒一段送入引擎，每段完成后报告进度；片段时间以 10 毫秒为单位。
 */
class WhisperContext private constructor(
    private val whisper: WhisperJNI,
    private val context: io.github.givimad.whisperjni.WhisperContext
) {
    /**
     * Start and end are in 10 ms units, already offset to the full recording rather than to the
     * chunk.
     */
    private class Segment(val text: String, val start: Long, val end: Long)

    /**
     * Read when each chunk's params are built, so a change takes effect on the next transcription.
     */
    private var language = "en"
    private val segments = mutableListOf<Segment>()

    fun setLanguage(lang: String) {
        language = lang
    }

    /**
     * 转录 16kHz 单声道 PCM（-1..1），返回 0 表示成功
     */
    fun transcribeFromPCM(samples: FloatArray, progress: (Double) -> Unit): Int {
        // If a chunk fails, the list still holds the segments from the chunks before it.
        segments.clear()
        var offset = 0
        while (offset < samples.size) {
            // The last chunk may be short: 70 s of audio is 1,120,000 samples, which gives chunks
            // of 480000, 480000 and 160000.
            val chunk = samples.copyOfRange(offset, minOf(offset + CHUNK_SAMPLES, samples.size))
            val params = WhisperFullParams(WhisperSamplingStrategy.GREEDY).apply { language = this@WhisperContext.language }
            val result = whisper.full(context, params, chunk, chunk.size)
            // A nonzero native result stops the run at once, and no progress is reported for the
            // failed chunk.
            if (result != 0) return result
            // 片段时间加上本段在整段音频中的起点（10ms 单位）
            val base = offset / (SAMPLE_RATE / 100L)
            // The segment count covers only this chunk's run. The base is offset / 160, so the
            // second chunk (offset 480000) adds 3000, which is 30 s.
            for (i in 0 until whisper.fullNSegments(context)) {
                segments.add(
                    Segment(
                        whisper.fullGetSegmentText(context, i),
                        base + whisper.fullGetSegmentTimestamp0(context, i),
                        base + whisper.fullGetSegmentTimestamp1(context, i)
                    )
                )
            }
            offset += chunk.size
            // For the 70 s example, this reports about 0.43, then 0.86, then exactly 1.0.
            progress(offset.toDouble() / samples.size)
        }
        // Empty input skips the loop, so it returns 0 with no segments and progress is never
        // called.
        return 0
    }

    fun getTextSegmentCount(): Int = segments.size

    /**
     * An index outside 0 until getTextSegmentCount() throws IndexOutOfBoundsException.
     */
    fun getTextSegment(index: Int): String = segments[index].text

    fun getTextSegmentStartTime(index: Int): Long = segments[index].start

    fun getTextSegmentEndTime(index: Int): Long = segments[index].end

    fun release() {
        context.close()
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        /**
         * 480000 samples, which is 30 seconds at 16 kHz.
         */
        private const val CHUNK_SAMPLES = 30 * SAMPLE_RATE

        /**
         * 加载 ggml 模型文件；本地库或模型无法加载时抛出异常
         */
        fun createContextFromFile(path: String): WhisperContext {
            // The native library must be loaded before a WhisperJNI instance can init a model.
            WhisperJNI.loadLibrary()
            val whisper = WhisperJNI()
            return WhisperContext(whisper, whisper.init(Paths.get(path)))
        }
    }
}
