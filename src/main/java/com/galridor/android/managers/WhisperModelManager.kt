/*
 * Keeps one process-wide manager for speech model files stored under the app's private files
 * directory, and publishes download state through read-only StateFlows backed by private mutable
 * ones. The init block restores the downloaded-model set and the selected model from
 * SharedPreferences, and each later change is written back. download probes sources in order with
 * HEAD requests, streams the chosen file to disk while reporting a fraction, then records the
 * model. On failure it removes the partial file. delete removes both the file and the record.
 */
package com.galridor.android.managers

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.galridor.android.services.WhisperModelSize
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whisper 模型下载和管理器
 * 只下载转译所需的 ggml 格式模型
 */
class WhisperModelManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "WhisperModelManager"
        private const val PREFS_NAME = "whisper_model_prefs"
        private const val KEY_DOWNLOADED_MODELS = "downloaded_models"
        private const val KEY_SELECTED_MODEL = "selected_model"  // 用户选择的模型

        @Volatile
        private var instance: WhisperModelManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second null check inside the lock stops two racing callers from both constructing
         * it; keeping applicationContext stops the singleton from holding a shorter-lived context.
         */
        fun getInstance(context: Context): WhisperModelManager {
            return instance ?: synchronized(this) {
                instance ?: WhisperModelManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Declared before the init block, so property initialization order guarantees prefs exists
     * when loadDownloadedModels and loadSelectedModel run.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // StateFlow 状态
    private val _downloadingModel = MutableStateFlow<WhisperModelSize?>(null)
    val downloadingModel: StateFlow<WhisperModelSize?> = _downloadingModel

    /**
     * Holds a fraction from 0.0 to 1.0; it is reset only at the start of a download, so after a
     * success or failure it keeps its last value.
     */
    private val _downloadProgress = MutableStateFlow(0.0)
    val downloadProgress: StateFlow<Double> = _downloadProgress

    /**
     * Mirrors the stored string set rather than the files on disk, so it can disagree with
     * isDownloaded if a file is removed by other means.
     */
    private val _downloadedModels = MutableStateFlow<Set<WhisperModelSize>>(emptySet())
    val downloadedModels: StateFlow<Set<WhisperModelSize>> = _downloadedModels

    // 用户选择的默认模型
    private val _selectedModel = MutableStateFlow(WhisperModelSize.TINY)
    val selectedModel: StateFlow<WhisperModelSize> = _selectedModel

    init {
        loadDownloadedModels()
        loadSelectedModel()
    }

    /**
     * 从 SharedPreferences 加载已下载的模型列表
     */
    private fun loadDownloadedModels() {
        // Stored values that match no enum constant are dropped by mapNotNull instead of failing
        // the load.
        val modelRawValues = prefs.getStringSet(KEY_DOWNLOADED_MODELS, emptySet()) ?: emptySet()
        val models = modelRawValues.mapNotNull { rawValue ->
            WhisperModelSize.values().find { it.rawValue == rawValue }
        }.toSet()
        _downloadedModels.value = models
    }

    /**
     * 保存已下载的模型列表到 SharedPreferences
     */
    private fun saveDownloadedModels() {
        val rawValues = _downloadedModels.value.map { it.rawValue }.toSet()
        // apply writes asynchronously; the set is rebuilt from current state each time, so it
        // always replaces the whole stored set.
        prefs.edit().putStringSet(KEY_DOWNLOADED_MODELS, rawValues).apply()
    }

    /**
     * 加载用户选择的默认模型
     */
    private fun loadSelectedModel() {
        val rawValue = prefs.getString(KEY_SELECTED_MODEL, WhisperModelSize.TINY.rawValue)
        // A missing key or an unrecognised stored value both fall back to TINY.
        _selectedModel.value = WhisperModelSize.values().find { it.rawValue == rawValue } ?: WhisperModelSize.TINY
    }

    /**
     * 保存用户选择的默认模型
     */
    fun selectModel(model: WhisperModelSize) {
        _selectedModel.value = model
        prefs.edit().putString(KEY_SELECTED_MODEL, model.rawValue).apply()
        Log.d(TAG, "\u2705 \u5df2\u9009\u62e9\u9ed8\u8ba4\u6a21\u578b: ${model.displayName}")
    }

    /**
     * 检查模型是否已下载
     */
    fun isDownloaded(model: WhisperModelSize): Boolean {
        // Checks the file itself, not the downloadedModels set.
        return getModelPath(model).exists()
    }

    /**
     * 下载模型
     * 转译需要 ggml 格式(.bin)
     * 依次尝试: HF 镜像 → 服务器 → Hugging Face 官方
     */
    suspend fun download(model: WhisperModelSize): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "\ud83d\udce5 \u5f00\u59cb\u4e0b\u8f7d\u6a21\u578b: ${model.displayName}")
            _downloadingModel.value = model
            _downloadProgress.value = 0.0

            // 尝试多个下载源（按优先级）
            val hfMirrorUrl = "${System.getProperty("galridor.hfMirrorUrl") ?: "https://hf-mirror.com"}/ggerganov/whisper.cpp/resolve/main/ggml-${model.rawValue}.bin"
            // Each base address can be overridden by a JVM system property, and every source uses
            // the same file name pattern, ggml-<rawValue>.bin.
            val galridorUrl = "${System.getProperty("galridor.modelServerUrl") ?: "https://models.example"}/static/whisper-models/ggml-${model.rawValue}.bin"
            val hfUrl = "${System.getProperty("galridor.huggingFaceUrl") ?: "https://huggingface.co"}/ggerganov/whisper.cpp/resolve/main/ggml-${model.rawValue}.bin"

            Log.d(TAG, "\ud83d\udce5 \u4e0b\u8f7dwhisper.cpp ggml\u6a21\u578b")

            // 按优先级测试服务器可用性
            val downloadUrl = when {
                // Probes run in order and stop at the first 200; each probe can take up to two
                // 2000 ms timeouts, while the last source is used without any probe.
                testServer(hfMirrorUrl) -> {
                    Log.d(TAG, "\ud83d\udce5 \u4f7f\u7528HF\u955c\u50cf\u4e0b\u8f7d \ud83d\ude80")
                    hfMirrorUrl
                }
                testServer(galridorUrl) -> {
                    Log.d(TAG, "\ud83d\udce5 \u4f7f\u7528\u670d\u52a1\u5668\u4e0b\u8f7d \ud83d\ude80")
                    galridorUrl
                }
                else -> {
                    Log.d(TAG, "\ud83d\udce5 \u4f7f\u7528Hugging Face\u5b98\u65b9\u4e0b\u8f7d")
                    hfUrl
                }
            }

            val targetFile = getModelPath(model)
            // Creates the whisper_models directory on the first download; FileOutputStream would
            // fail without it.
            targetFile.parentFile?.mkdirs()

            // The callback runs on the IO dispatcher; assigning a StateFlow value is allowed from
            // any thread.
            downloadFile(downloadUrl, targetFile) { progress ->
                _downloadProgress.value = progress
            }

            _downloadingModel.value = null

            // 更新已下载列表
            _downloadedModels.value = _downloadedModels.value + model
            // Adding an existing model leaves the set unchanged, so repeat downloads keep one
            // entry.
            saveDownloadedModels()

            Log.d(TAG, "\u2705 \u6a21\u578b\u4e0b\u8f7d\u5b8c\u6210: ${model.displayName}")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "\u274c \u6a21\u578b\u4e0b\u8f7d\u5931\u8d25: ${e.message}", e)
            // 删除未下载完的文件，避免被当作已下载
            getModelPath(model).delete()
            // Progress is left at its last value here, and the model is not removed from
            // downloadedModels.
            _downloadingModel.value = null
            Result.failure(e)
        }
    }

    /**
     * 删除模型
     */
    fun delete(model: WhisperModelSize) {
        Log.d(TAG, "\ud83d\uddd1\ufe0f \u5220\u9664\u6a21\u578b: ${model.displayName}")

        val modelPath = getModelPath(model)
        if (modelPath.exists()) {
            modelPath.delete()
        }

        // 更新已下载列表
        _downloadedModels.value = _downloadedModels.value - model
        // This runs even when no file existed, so the stored set is cleared of the model either
        // way.
        saveDownloadedModels()
    }

    /**
     * 获取模型文件路径
     */
    private fun getModelPath(model: WhisperModelSize): File {
        val dir = File(context.filesDir, "whisper_models")
        return File(dir, "ggml-${model.rawValue}.bin")
    }

    /**
     * 测试服务器可用性（HEAD 请求返回 200 即可用）
     */
    private suspend fun testServer(urlString: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 2000  // 2秒超时（快速检测）
            connection.readTimeout = 2000
            val responseCode = try {
                // connect and responseCode sit inside the inner try so the connection is
                // disconnected even if either throws; that exception then reaches the outer catch
                // and yields false.
                connection.connect()
                connection.responseCode
            } finally {
                connection.disconnect()
            }

            // Only exactly 200 counts as available; any other code gives false without a warning
            // log.
            val isAvailable = responseCode == 200
            if (isAvailable) {
                Log.d(TAG, "\u2705 \u670d\u52a1\u5668\u53ef\u7528: $urlString")
            }
            isAvailable
        } catch (e: Exception) {
            Log.w(TAG, "\u26a0\ufe0f \u670d\u52a1\u5668\u4e0d\u53ef\u7528: $urlString - ${e.message}")
            false
        }
    }

    /**
     * 下载文件（带进度回调）
     */
    private suspend fun downloadFile(
        urlString: String,
        targetFile: File,
        progressCallback: (Double) -> Unit
    ) = withContext(Dispatchers.IO) {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()

        // contentLength is -1 when the server sends no length, so totalSize is 0 or negative;
        // progress is then never reported and the completeness check below is skipped.
        val totalSize = connection.contentLength.toLong()
        var downloadedSize = 0L

        // For an error status, HttpURLConnection throws IOException here, which propagates to
        // download's catch and triggers removal of the partial file.
        val inputStream = connection.inputStream
        val outputStream = FileOutputStream(targetFile)

        val buffer = ByteArray(8192)
        var bytesRead: Int

        try {
            // Each read returns at most 8192 bytes. For example, after 4,000,000 of 8,000,000
            // bytes the callback receives 0.5.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                downloadedSize += bytesRead
                outputStream.write(buffer, 0, bytesRead)

                if (totalSize > 0) {
                    val progress = downloadedSize.toDouble() / totalSize
                    progressCallback(progress)
                }
            }
        } finally {
            // The output is closed before the completeness check runs, so the partial file is
            // already released when download's catch deletes it.
            outputStream.close()
            inputStream.close()
            connection.disconnect()
        }
        // 连接提前断开时 HttpURLConnection 只返回 -1，不足声明长度即视为下载失败
        if (totalSize > 0 && downloadedSize < totalSize) throw java.io.IOException("下载不完整: $downloadedSize/$totalSize")
    }
}
