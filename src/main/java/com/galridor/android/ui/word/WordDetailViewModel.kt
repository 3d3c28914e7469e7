/*
 * Backs the word detail screen: each public call reads the stored access token and sends it to the
 * word API, as a "Token ..." header or, for audio, as a query parameter. Reference loading
 * publishes its results through two StateFlows that the UI observes. Favorite toggling reports
 * back only through a success callback, while the definition lookup is a suspend function that
 * returns a Result. Audio uses a single MediaPlayer field, which is released before each new
 * player is made and again in onCleared.
 */
package com.galridor.android.ui.word

import android.app.Application
import android.media.MediaPlayer
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.DejaDefinitionRequest
import com.galridor.android.data.api.WordApiService
import com.galridor.android.data.model.WordReference
import com.galridor.android.data.repository.UserPreferencesRepository
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 单词详情页ViewModel
 * 职责：
 * 1. 管理单词引用信息的加载
 * 2. 处理收藏状态的切换
 * 3. 获取Deja释义
 * 4. 播放单词发音
 */
class WordDetailViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * Token source shared by every request below; it is read fresh on each call, never cached
     * here.
     */
    private val userPreferencesRepository = UserPreferencesRepository(application)
    private val wordApiService: WordApiService = ApiConfig.wordApiService
    
    // 单词引用列表
    private val _wordReferences = MutableStateFlow<List<WordReference>>(emptyList())
    /**
     * Read-only view of the list; only this class writes it, and any failed load replaces it with
     * an empty list rather than keeping stale references.
     */
    val wordReferences: StateFlow<List<WordReference>> = _wordReferences.asStateFlow()
    
    // 引用加载状态
    private val _isLoadingReferences = MutableStateFlow(false)
    val isLoadingReferences: StateFlow<Boolean> = _isLoadingReferences.asStateFlow()
    
    // MediaPlayer实例 (用于音频播放)
    private var mediaPlayer: MediaPlayer? = null
    
    /**
     * 加载单词引用信息
     */
    fun loadWordReferences(word: String) {
        // Runs on viewModelScope, so the request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _isLoadingReferences.value = true
            
            try {
                // A missing token falls back to an empty string, so the request is still sent with
                // the header.
                val token = userPreferencesRepository.getAccessToken() ?: ""
                val response = wordApiService.getWordReferences(
                    token = "Token $token",
                    word = word
                )
                
                // A 2xx status with a null body is treated as a failure and clears the list.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!
                    _wordReferences.value = data.references
                    Log.d("WordDetailViewModel", "✅ 加载单词引用成功: ${data.references.size} 个引用 (总数: ${data.count})")
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e("WordDetailViewModel", "❌ 加载单词引用失败: ${response.code()} - ${response.message()}")
                    Log.e("WordDetailViewModel", "错误详情: $errorBody")
                    // 失败时设置为空列表
                    _wordReferences.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e("WordDetailViewModel", "❌ 加载单词引用异常", e)
                _wordReferences.value = emptyList()
            } finally {
                // Clears the flag on success, error status and exception alike, so the UI never
                // stays stuck loading.
                _isLoadingReferences.value = false
            }
        }
    }
    
    /**
     * 切换收藏状态
     */
    fun toggleFavorite(wordText: String, onSuccess: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val token = userPreferencesRepository.getAccessToken() ?: ""
                val response = wordApiService.toggleFavorite(
                    token = "Token $token",
                    wordText = wordText,
                    action = "toggle"
                )
                
                // onSuccess receives the state reported by the server, not a locally flipped
                // value; on failure or exception it is never called, so the caller sees no change.
                if (response.isSuccessful && response.body() != null) {
                    val result = response.body()!!
                    val isFavorite = result.isFavorite
                    Log.d("WordDetailViewModel", "✅ 收藏状态更新成功: $isFavorite")
                    onSuccess(isFavorite)
                } else {
                    Log.e("WordDetailViewModel", "❌ 收藏状态更新失败: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("WordDetailViewModel", "❌ 收藏状态更新异常", e)
            }
        }
    }
    
    /**
     * 获取Deja释义解释
     * 基于当前原句上下文
     */
    suspend fun getDejaDefinition(
        word: String,
        sentence: String
    ): Result<String> {
        // Every outcome becomes a Result: a thrown exception is passed through as-is, while HTTP
        // and status errors become a failure with a message.
        return try {
            val token = userPreferencesRepository.getAccessToken() ?: ""
            val request = DejaDefinitionRequest(
                word = word,
                sentence = sentence
            )
            
            Log.d("WordDetailViewModel", "🧠 获取Deja释义: $word")
            Log.d("WordDetailViewModel", "🧠 上下文句子: $sentence")
            
            val response = wordApiService.getDejaDefinition(
                token = "Token $token",
                request = request
            )
            
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!
                val definition = data.definition
                
                // A 2xx reply is still a failure unless status is exactly "success" and definition
                // is non-null. For example, status "success" with a null definition fails with
                // data.error or the fallback text.
                if (data.status == "success" && definition != null) {
                    // 成功获取释义
                    Log.d("WordDetailViewModel", "✅ Deja释义获取成功: ${definition.take(100)}...")
                    Result.success(definition)
                } else {
                    // API返回错误或空释义
                    val errorMsg = data.error ?: "未知错误"
                    Log.e("WordDetailViewModel", "❌ Deja释义获取失败: $errorMsg")
                    Result.failure(Exception("获取释义失败: $errorMsg"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e("WordDetailViewModel", "❌ Deja释义API调用失败: ${response.code()} - ${response.message()}")
                Log.e("WordDetailViewModel", "错误详情: $errorBody")
                Result.failure(Exception("获取释义失败"))
            }
        } catch (e: Exception) {
            Log.e("WordDetailViewModel", "❌ 获取Deja释义异常", e)
            Result.failure(e)
        }
    }
    
    /**
     * 播放单词发音
     * 
     * @param word 要播放发音的单词
     */
    fun playPronunciation(word: String) {
        viewModelScope.launch {
            try {
                val token = userPreferencesRepository.getAccessToken() ?: ""
                
                // 构建音频URL
                val encodedWord = URLEncoder.encode(word, "UTF-8")
                // URL-encoding keeps spaces and symbols from breaking the path, so "ice cream"
                // becomes "ice+cream". The token goes in the query string because this
                // setDataSource overload takes only a URL.
                val audioUrl = "${ApiConfig.API_BASE_URL}/api/web/word-pronunciation/$encodedWord/?token=$token"
                
                Log.d("WordDetailViewModel", "🔊 获取发音: $word")
                // Only the part before the token is logged, keeping the token out of the log.
                Log.d("WordDetailViewModel", "🔊 API URL: ${audioUrl.substringBefore("?token=")}")
                
                // 释放之前的播放器
                mediaPlayer?.release()
                
                // 创建新的播放器
                val player = MediaPlayer()
                player.setDataSource(audioUrl)
                // prepareAsync returns at once; playback starts in the prepared listener, not
                // here.
                player.prepareAsync()
                
                player.setOnPreparedListener {
                    it.start()
                    Log.d("WordDetailViewModel", "▶️ 开始播放单词发音: $word")
                }
                
                player.setOnCompletionListener {
                    it.release()
                    Log.d("WordDetailViewModel", "⏹️ 单词发音播放完成")
                }
                
                // Each player releases itself on completion or error. Returning true marks the
                // error as handled, so the completion listener is not also called.
                player.setOnErrorListener { mp, what, extra ->
                    Log.e("WordDetailViewModel", "❌ 发音播放失败: what=$what, extra=$extra")
                    mp.release()
                    true
                }
                
                // The field is assigned only after setup, so the next call or onCleared releases
                // this player.
                mediaPlayer = player
            } catch (e: Exception) {
                Log.e("WordDetailViewModel", "❌ 播放发音异常", e)
            }
        }
    }
    
    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // Releases any player still held, so audio stops once the ViewModel is cleared.
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
