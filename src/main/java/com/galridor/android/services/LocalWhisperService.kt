/*
 * Transcribes an audio file on the device with a whisper.cpp context and returns timed text
 * segments wrapped in a Result. transcribe drives the pipeline: it checks that the ggml model file
 * exists, then calls decodeAudioToPCM, which mixes the audio to mono and calls resample to reach
 * 16 kHz. It then runs the native context, cleans each segment's text and joins fragments into
 * sentences with mergeSentenceSegments. One progress callback gets a fixed slice of 0–1 for each
 * stage, while the isTranscribing flow shows whether a run is active. Instances come from
 * getInstance, which keeps one shared service built on the application context.
 */
package com.galridor.android.services

import android.content.Context
import android.util.Log
import com.galridor.android.services.whisper.WhisperContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * 本地Whisper转录服务
 *
 * 实现原理：
 * 使用whisper.cpp在本地执行Whisper模型推理
 * 模型文件（ggml格式）存放在应用私有目录 whisper_models 下
 *
 * 优势：
 * - 转录在本地完成，不上传音频数据
 *
 * 注意事项：
 * - 首次使用需要下载模型
 * - 转录速度取决于设备性能和音频长度
 */

class LocalWhisperService private constructor(private val context: Context) {

    /**
     * Set true at the start of transcribe and back to false on both the success and the failure
     * path, so collectors can see whether a run is active.
     */
    private val _isTranscribing = MutableStateFlow(false)
    val isTranscribing: StateFlow<Boolean> = _isTranscribing

    /**
     * Set to 0.0 at the start of transcribe and on failure; progress during a run goes to the
     * progressCallback argument.
     */
    private val _transcriptionProgress = MutableStateFlow(0.0)
    val transcriptionProgress: StateFlow<Double> = _transcriptionProgress

    /**
     * 转录音频文件
     *
     * 使用whisper.cpp进行本地转录
     * 流程：
     * 1. 检查模型是否存在
     * 2. 使用MediaCodec解码音频为PCM数据
     * 3. 重采样为16kHz单声道Float32格式
     * 4. 使用whisper.cpp进行本地转录
     */
    suspend fun transcribe(
        audioFile: File,
        model: WhisperModelSize = WhisperModelSize.TINY,
        language: String = "en",
        progressCallback: (Double) -> Unit
    ): Result<List<TranscriptionSegment>> = withContext(Dispatchers.IO) {
        // Every exception thrown below, including the WhisperException cases, lands in the catch
        // at the bottom and is returned as Result.failure rather than thrown to the caller.
        try {
            Log.d(TAG, "🎤 开始本地转录")
            Log.d(TAG, "   - 模型: ${model.displayName}")
            Log.d(TAG, "   - 音频: ${audioFile.path}")
            Log.d(TAG, "   - 语言: $language")

            _isTranscribing.value = true
            _transcriptionProgress.value = 0.0

            // 检查模型是否存在
            val modelPath = getModelPath(model)
            // A missing file fails before any decoding work and reaches the caller as
            // Result.failure(ModelNotDownloaded).
            if (!modelPath.exists()) {
                throw WhisperException.ModelNotDownloaded
            }

            // 步骤1: 流式解码音频为PCM数据（0-0.3进度）
            Log.d(TAG, "⚡ 流式解码MP3为PCM数据（避免OOM，无需WAV文件）")
            progressCallback(0.0)
            // Decoding owns the 0–0.3 slice: a decode progress of 0.5 is reported as 0.15.
            val pcmData = decodeAudioToPCM(audioFile) { progress ->
                progressCallback(progress * 0.3)  // 使用progress参数（解码进度）
            }
            // The PCM is already 16 kHz mono here, so dividing by 16000 gives seconds, e.g. 480000
            // samples is 30.0 s.
            Log.d(TAG, "✅ 解码完成: ${pcmData.size}样本, ${pcmData.size / 16000.0}秒")
            progressCallback(0.3)

            // 步骤2: 模拟加载（0.3-0.35进度）
            for (i in 30..35) {
                // Emits 0.30, 0.31 … 0.35, six steps 50 ms apart, about 300 ms of fixed delay
                // before the model is loaded.
                progressCallback(i / 100.0)
                delay(50)  // 模拟加载延迟
            }

            // 步骤3: 使用whisper.cpp进行本地转录（0.35-0.95进度）
            val whisperContext = try {
                // Any load error is logged and replaced by ModelNotFound, so the caller gets a
                // typed error while the original exception appears only in the log.
                WhisperContext.createContextFromFile(modelPath.absolutePath)
            } catch (e: Exception) {
                Log.e(TAG, "模型加载失败", e)
                throw WhisperException.ModelNotFound
            }
            // The inner finally releases the native context on success and on every failure after
            // it was created, before the outer catch turns the error into a Result.
            try {
                // 设置语言
                whisperContext.setLanguage(language)

                // 直接使用PCM数据进行转录
                Log.d(TAG, "开始whisper.cpp转录（使用PCM数据）")
                // Native progress is mapped onto 0.35–0.95: 0.5 becomes 0.5 × 0.6 + 0.35 = 0.65.
                val transcribeResult = whisperContext.transcribeFromPCM(pcmData) { progress ->
                    progressCallback(progress * 0.6 + 0.35)
                }

                // Any non-zero status code counts as failure; only 0 goes on to segment
                // extraction.
                if (transcribeResult != 0) {
                    throw WhisperException.TranscriptionFailed
                }

                // 步骤4: 提取转录片段（0.95-1.0进度）
                val segmentCount = whisperContext.getTextSegmentCount()
                val rawSegments = mutableListOf<TranscriptionSegment>()
                for (i in 0 until segmentCount) {
                    val text = whisperContext.getTextSegment(i)
                    val cleanedText = cleanWhisperText(text)  // 移除特殊标记
                    // Segment times from the context are divided by 100, so a raw value of 250
                    // becomes 2.5 s.
                    val startTime = whisperContext.getTextSegmentStartTime(i) / 100.0
                    val endTime = whisperContext.getTextSegmentEndTime(i) / 100.0
                    rawSegments.add(
                        TranscriptionSegment(
                            text = cleanedText,
                            startTime = startTime,
                            endTime = endTime
                        )
                    )
                }

                // 步骤5: 按句子合并（跨片段）
                val segments = mergeSentenceSegments(rawSegments)
                Log.d(TAG, "📝 智能句子合并: ${rawSegments.size}条 → ${segments.size}条")
                progressCallback(1.0)

                // 打印完整转录结果
                printTranscriptionResult(segments)

                // Reset only after merging succeeds; the catch below resets it on every failure
                // path.
                _isTranscribing.value = false
                Result.success(segments)
            } finally {
                whisperContext.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ 转录失败: ${e.message}", e)
            _isTranscribing.value = false
            _transcriptionProgress.value = 0.0
            Result.failure(e)
        }
    }

    /**
     * 预加载模型
     * ⚠️ 当前不支持模型预加载，仅输出日志
     */
    suspend fun preloadModel(model: WhisperModelSize = WhisperModelSize.TINY) = withContext(Dispatchers.IO) {
        Log.d(TAG, "⚠️ 模型预加载功能暂不可用")
    }

    /**
     * 清理模型缓存
     */
    fun clearModelCache() {
        // Only clears these two fields; no native context is released here.
        cachedWhisperContext = null
        cachedModelSize = null
        Log.d(TAG, "🗑️ 已清理模型缓存")
    }

    /**
     * 检查模型是否已下载
     */
    fun isModelAvailable(model: WhisperModelSize): Boolean {
        return getModelPath(model).exists()
    }

    /**
     * 获取所有已下载的模型
     */
    fun getDownloadedModels(): List<WhisperModelSize> {
        // Checks each enum entry against the disk, so the result keeps the enum's declaration
        // order.
        return WhisperModelSize.values().filter { isModelAvailable(it) }
    }

    /**
     * 获取模型文件路径
     */
    private fun getModelPath(model: WhisperModelSize): File {
        val modelsDir = File(context.filesDir, "whisper_models")
        // Files live under filesDir/whisper_models and are named ggml-<rawValue>.bin; the same
        // path serves both the existence checks and loading.
        return File(modelsDir, "ggml-${model.rawValue}.bin")
    }

    /**
     * 返回LocalWhisperService实例（单例）
     */
    companion object {
        private const val TAG = "LocalWhisperService"

        @Volatile
        private var instance: LocalWhisperService? = null

        fun getInstance(context: Context): LocalWhisperService {
            // Double-checked locking: once set, the fast path skips the lock, and the second check
            // inside synchronized stops two threads from creating separate instances. The
            // applicationContext is stored so the singleton does not hold on to the Activity or
            // Service context passed in.
            return instance ?: synchronized(this) {
                instance ?: LocalWhisperService(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 缓存的Whisper上下文
     * 注意：whisper.cpp使用C++对象，这里用Any?作为占位
     */
    private var cachedWhisperContext: Any? = null
    private var cachedModelSize: WhisperModelSize? = null

    /**
     * 清理Whisper转录文本
     * 移除 <|xx|> 和 <[xx]> 等特殊标记
     */
    private fun cleanWhisperText(text: String): String {
        // The first pattern drops tokens such as <|en|> and bracketed markers such as <[x]>.
        // Trimming and collapsing runs of whitespace then close the gaps they leave, so "a  <|x|>
        // b" becomes "a b".
        return text
            .replace(Regex("<\\|[^|>]+\\|?>|<\\[[^\\]]+\\]>"), "")
            .trim()
            .replace(Regex("\\s{2,}"), " ")  // 多个空格替换为一个
    }

    // MARK: - 内部方法

    /**
     * 创建模拟转录片段（用于演示）
     */
    private fun createMockSegments(audioFile: File): List<TranscriptionSegment> {
        // 返回模拟转录结果（用于测试完整流程）
        return listOf(
            TranscriptionSegment("This is a demonstration of local transcription.", 0.0, 3.5),
            TranscriptionSegment("The ONNX Runtime integration is ready.", 3.5, 6.8),
            TranscriptionSegment("Full Whisper model inference will be implemented soon.", 6.8, 10.5)
        )
    }

    /**
     * 将MP3/M4A音频解码为PCM数据（Float32格式）
     * 使用MediaExtractor和MediaCodec进行解码
     *
     * @param audioFile 音频文件
     * @param progressCallback 进度回调（0.0-1.0）
     * @return PCM音频数据（Float32格式，16kHz单声道）
     */
    private fun decodeAudioToPCM(audioFile: File, progressCallback: (Double) -> Unit): FloatArray {
        // The extractor is released on every exit from this method: here on a bad source, below on
        // a missing track or duration, and otherwise in the finally after decoding.
        val extractor = android.media.MediaExtractor()
        try {
            extractor.setDataSource(audioFile.absolutePath)
        } catch (e: Exception) {
            extractor.release()
            throw e
        }

        // 查找音频轨道
        var trackIndex = -1
        var format: android.media.MediaFormat? = null
        // Takes the first track whose MIME type starts with audio/; any later audio tracks are
        // ignored.
        for (i in 0 until extractor.trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            val mime = trackFormat.getString(android.media.MediaFormat.KEY_MIME)
            if (mime?.startsWith("audio/") == true) {
                trackIndex = i
                format = trackFormat
                break
            }
        }

        // A file without an audio track is reported as AudioFileNotFound.
        if (trackIndex == -1 || format == null) {
            extractor.release()
            throw WhisperException.AudioFileNotFound
        }

        extractor.selectTrack(trackIndex)

        val sampleRate = format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE)
        // A format without a channel count is treated as mono.
        val channelCount = try {
            format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT)
        } catch (e: Exception) {
            1
        }

        Log.d(TAG, "原始音频: ${sampleRate}Hz, ${channelCount}声道")

        // 创建解码器
        val mime = format.getString(android.media.MediaFormat.KEY_MIME)!!
        val decoder = android.media.MediaCodec.createDecoderByType(mime)
        decoder.configure(format, null, null, 0)
        decoder.start()

        // 获取音频总时长用于进度计算
        // Released here too: the finally block below is not reached if the duration is missing.
        val durationUs = try {
            format.getLong(android.media.MediaFormat.KEY_DURATION)
        } catch (e: Exception) {
            decoder.stop()
            decoder.release()
            extractor.release()
            throw e
        }
        val durationSeconds = durationUs / 1_000_000.0
        // 按原始采样率和时长预分配输出数组
        val estimatedSamples = (sampleRate * durationSeconds).toInt()
        val allSamples = FloatArray(estimatedSamples)
        var outputPosition = 0
        Log.d(TAG, "预分配数组: ${estimatedSamples}样本 (${durationSeconds}秒)")

        var isInputEOF = false
        var isOutputEOF = false
        // Each dequeue waits up to 10 ms, so the loop keeps switching between feeding input and
        // draining output.
        val timeoutUs = 10_000L
        val bufferInfo = android.media.MediaCodec.BufferInfo()

        try {
            // Input and output share one loop because the codec may need output drained before it
            // accepts more input. The loop ends only when an output buffer carries the
            // end-of-stream flag.
            while (!isOutputEOF) {
                // 输入数据
                if (!isInputEOF) {
                    val inputBufferIndex = decoder.dequeueInputBuffer(timeoutUs)
                    if (inputBufferIndex >= 0) {
                        val inputBuffer = decoder.getInputBuffer(inputBufferIndex)!!
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)

                        // A negative size means the extractor has no more samples, so one empty
                        // buffer flagged END_OF_STREAM is queued and no further input is sent.
                        if (sampleSize < 0) {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            isInputEOF = true
                        } else {
                            // The extractor's timestamp goes with each sample, so decoded buffers
                            // carry the presentation times used for progress.
                            decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                // 输出数据
                val outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs)
                if (outputBufferIndex >= 0) {
                    val outputBuffer = decoder.getOutputBuffer(outputBufferIndex)!!

                    if (bufferInfo.size > 0 && outputPosition < allSamples.size) {
                        // The output is read as little-endian 16-bit PCM; each short divided by
                        // 32768 falls in [-1, 1).
                        val byteBuffer = outputBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer()

                        if (channelCount == 1) {
                            // 单声道
                            val sampleCount = bufferInfo.size / 2
                            for (i in 0 until sampleCount) {
                                if (outputPosition < allSamples.size) {
                                    allSamples[outputPosition++] = byteBuffer.get().toFloat() / 32768.0f
                                }
                            }
                        } else {
                            // 多声道混合为单声道
                            val sampleCount = bufferInfo.size / 2 / channelCount
                            // Interleaved frames are averaged: a 4096-byte stereo buffer holds
                            // 4096 / 2 / 2 = 1024 frames, each the mean of its left and right
                            // shorts.
                            for (i in 0 until sampleCount) {
                                if (outputPosition < allSamples.size) {
                                    var sum = 0f
                                    repeat(channelCount) {
                                        val sample = byteBuffer.get().toFloat()
                                        sum += sample
                                    }
                                    allSamples[outputPosition++] = sum / channelCount / 32768.0f
                                }
                            }
                        }

                        // 计算并报告进度（基于已处理的时间戳）
                        // Progress comes from the buffer timestamp against the track duration,
                        // clamped to [0, 1] in case timestamps run past the reported duration.
                        val progress = (bufferInfo.presentationTimeUs / durationUs.toDouble()).coerceIn(0.0, 1.0)
                        // Reports decode progress from 0 to 1, e.g. a buffer at 5,000,000 µs of a
                        // 10,000,000 µs track gives 0.5; transcribe scales this into its own
                        // range.
                        progressCallback(progress)
                    }

                    // Every dequeued output buffer is handed back, including empty ones, so the
                    // codec can reuse it.
                    decoder.releaseOutputBuffer(outputBufferIndex, false)

                    if ((bufferInfo.flags and android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isOutputEOF = true
                    }
                }
            }
        } finally {
            // Runs at the normal end and on any codec error, so the codec and extractor are freed
            // before an exception leaves the method.
            decoder.stop()
            decoder.release()
            extractor.release()
        }

        // 裁剪数组到实际使用大小
        val actualSamples = outputPosition
        Log.d(TAG, "解码: ${actualSamples}样本")

        // 如果采样率不是16kHz，需要重采样
        var result = allSamples.copyOfRange(0, actualSamples)
        if (sampleRate != 16000) {
            Log.d(TAG, "重采样: ${sampleRate}Hz -> 16000Hz")
            // Resampling happens after mixdown, so it works on a single mono channel.
            result = resample(result, sampleRate, 16000)
        }

        Log.d(TAG, "最终PCM: ${result.size}样本, ${result.size / 16000.0}秒")
        return result
    }

    /**
     * 重采样音频数据
     *
     * @param input 输入音频数据
     * @param fromRate 源采样率
     * @param toRate 目标采样率
     * @return 重采样后的音频数据
     */
    private fun resample(input: FloatArray, fromRate: Int, toRate: Int): FloatArray {
        // ratio is source samples per output sample: for 44100 → 16000 it is 2.75625, so 441000
        // input samples give 160000 outputs.
        val ratio = fromRate.toDouble() / toRate.toDouble()
        val outputSize = (input.size / ratio).toInt()
        val output = FloatArray(outputSize)

        for (i in 0 until outputSize) {
            val position = i * ratio
            val index = position.toInt()

            // 线性插值
            if (index < input.size - 1) {
                val fraction = (position - index).toFloat()
                output[i] = input[index] * (1 - fraction) + input[index + 1] * fraction
            } else if (index < input.size) {
                output[i] = input[index]
            } else {
                output[i] = 0f
            }
        }

        return output
    }

    /**
     * 合并句子片段（跨片段）
     *
     * Whisper的segment可能不完整（被时间窗口切断），需要根据标点符号合并
     * 策略：
     * 1. 片段内部（末尾字符之前）已含句尾标点：先保存已累积的文本，再原样保存该片段
     * 2. 否则累积文本，直到某个片段以句尾标点、引号或右括号结尾
     * 3. 最后剩余的未完成文本也单独保存
     */
    private fun mergeSentenceSegments(segments: List<TranscriptionSegment>): List<TranscriptionSegment> {
        if (segments.isEmpty()) {
            return emptyList()
        }

        val mergedSegments = mutableListOf<TranscriptionSegment>()
        var accumulatedText = ""
        var startTime = 0.0
        var endTime = 0.0

        // Only these marks count inside a segment; the wider set below also lets a segment that
        // ends in a quote or closing bracket finish a sentence.
        val sentenceEndings = setOf('.', '。', '!', '！', '?', '？')
        val closingChars = setOf('.', '。', '!', '！', '?', '？', '"', '“', '”', ')', '）')

        for (segment in segments) {
            val text = segment.text.trim()
            // Segments left empty by cleanWhisperText are dropped and do not break an accumulation
            // in progress.
            if (text.isEmpty()) continue

            // 检查末尾字符之前是否已有句尾标点
            val body = if (text.length > 1) text.substring(0, text.length - 1) else ""
            // A segment with a sentence end inside it is kept unchanged: pending text is saved
            // first, then this segment. So "so the" followed by "end. Then we" yields two entries.
            if (body.any { it in sentenceEndings }) {
                if (accumulatedText.isNotEmpty()) {
                    mergedSegments.add(
                        TranscriptionSegment(
                            text = accumulatedText,
                            startTime = startTime,
                            endTime = endTime
                        )
                    )
                }
                mergedSegments.add(segment)
                accumulatedText = ""
                startTime = 0.0
                endTime = 0.0
                continue
            }

            // 累积文本
            val combinedText = if (accumulatedText.isEmpty()) {
                // The first piece of a run sets both times; later pieces only move endTime
                // forward.
                startTime = segment.startTime
                endTime = segment.endTime
                text
            } else {
                endTime = segment.endTime
                "$accumulatedText $text"
            }

            // 片段以断句符号结尾时，保存完整句子
            val lastChar = text.lastOrNull()
            // A closing character ends the run: "Hello there" then "world." becomes one segment
            // "Hello there world." that spans from the first start to the second end.
            if (lastChar != null && lastChar in closingChars) {
                mergedSegments.add(
                    TranscriptionSegment(
                        text = combinedText,
                        startTime = startTime,
                        endTime = endTime
                    )
                )
                accumulatedText = ""
                startTime = 0.0
                endTime = 0.0
            } else {
                accumulatedText = combinedText
            }
        }

        // 处理剩余文本（如果没有句尾标点，也保存）
        if (accumulatedText.isNotEmpty()) {
            // Trailing text without a closing character is still kept, so its words are not
            // dropped from the result.
            mergedSegments.add(
                TranscriptionSegment(
                    text = accumulatedText,
                    startTime = startTime,
                    endTime = endTime
                )
            )
            Log.d(TAG, "  ⚠️ 未完成句子（无断句符号）: \"${accumulatedText.take(50)}...\"")
        }

        return mergedSegments
    }

    /**
     * 打印完整转录结果到控制台
     * 包含逐条片段和拼接后的完整文本
     */
    private fun printTranscriptionResult(segments: List<TranscriptionSegment>) {
        Log.d(TAG, "\n" + "=".repeat(80))
        Log.d(TAG, "📄 转录原文（共${segments.size}条）：")
        Log.d(TAG, "=".repeat(80))
        // Times print as minutes and whole seconds: a start of 75.4 s shows as 01:15.
        segments.forEachIndexed { index, segment ->
            val time = String.format(
                "[%02d:%02d - %02d:%02d]",
                (segment.startTime / 60).toInt(),
                (segment.startTime % 60).toInt(),
                (segment.endTime / 60).toInt(),
                (segment.endTime % 60).toInt()
            )
            Log.d(TAG, "${index + 1}. $time ${segment.text}")
        }
        Log.d(TAG, "=".repeat(80))
        Log.d(TAG, "📋 完整文本（可复制对比）：")
        Log.d(TAG, "=".repeat(80))
        // Joins with single spaces so the whole transcript appears on one log line.
        val fullText = segments.joinToString(" ") { it.text }
        Log.d(TAG, fullText)
        Log.d(TAG, "=".repeat(80) + "\n")
    }
}
