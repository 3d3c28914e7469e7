/*
 * Holds the state of one phrase's detail screen in four StateFlows (the phrase, its extraction
 * records, a loading flag and an error message) and exposes read-only views of them to the UI.
 * fetchPhraseDetail replaces the phrase and its extractions with the server's copy, and
 * toggleFavorite flips the favorite flag at once, restoring the previous phrase if the request
 * fails. The counting, grouping and date helpers read the current flow values when they are
 * called, so before a fetch succeeds they see an empty extraction list. Both network calls send
 * the stored access token with a "Token " prefix and fall back to an empty token when none is
 * stored.
 */
package com.galridor.android.ui.phrase

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.Phrase
import com.galridor.android.data.model.PhraseExtraction
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 短语详情页面ViewModel
 */
class PhraseDetailViewModel(
    initialPhrase: Phrase,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {
    
    companion object {
        private const val TAG = "PhraseDetailVM"
    }
    
    // 状态管理
    private val _phrase = MutableStateFlow(initialPhrase)
    val phrase: StateFlow<Phrase> = _phrase
    
    private val _extractions = MutableStateFlow<List<PhraseExtraction>>(emptyList())
    val extractions: StateFlow<List<PhraseExtraction>> = _extractions
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    
    // API服务
    private val phraseApiService = ApiConfig.phraseApiService
    
    /**
     * 按视频分组提取记录
     */
    fun getGroupedExtractions(): Map<String, List<PhraseExtraction>> {
        // Groups by title text rather than video id, so two videos with the same title share one
        // group while getUniqueVideoCount still counts them separately.
        return _extractions.value.groupBy { it.videoTitle }
    }
    
    /**
     * 计算唯一视频数量
     */
    fun getUniqueVideoCount(): Int {
        // Counts distinct video ids; for example, three extractions from videos a, a and b give 2.
        return _extractions.value.map { it.video.id }.toSet().size
    }
    
    /**
     * 计算总出现次数（提取记录数）
     */
    fun getTotalOccurrences(): Int {
        return _extractions.value.size
    }
    
    /**
     * 格式化创建日期
     */
    fun formatCreatedAt(): String {
        return formatDate(_phrase.value.createdAt)
    }
    
    /**
     * 格式化最后查看日期
     */
    fun formatLastSeenAt(): String {
        val currentExtractions = _extractions.value
        // With no extractions, the creation date is shown as the last-seen date.
        if (currentExtractions.isEmpty()) {
            return formatDate(_phrase.value.createdAt)
        }
        
        // 找到最新的提取记录
        val latestExtraction = currentExtractions.maxByOrNull { it.createdAt }
        return formatDate(latestExtraction?.createdAt)
    }
    
    /**
     * 格式化日期字符串为yyyy-MM-dd格式
     */
    private fun formatDate(dateString: String?): String {
        // A null date yields the "未知" label instead of a formatted date.
        if (dateString == null) return "未知"
        
        return try {
            // 处理带6位微秒的格式
            val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", java.util.Locale.getDefault())
            val outputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            
            // S counts milliseconds, so the six-digit fraction is cut to its first three digits.
            val date = inputFormat.parse(dateString.replace(Regex("""(\.\d{3})\d+"""), "$1"))
            outputFormat.format(date ?: java.util.Date())
        } catch (e: Exception) {
            // 备用处理：不带微秒的格式
            try {
                // Second attempt, for timestamps that have no fractional seconds at all.
                val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.getDefault())
                val outputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                
                val date = inputFormat.parse(dateString)
                outputFormat.format(date ?: java.util.Date())
            } catch (e2: Exception) {
                Log.e(TAG, "日期解析失败: $dateString", e2)
                // When both patterns fail, the first ten characters are returned, which is the
                // date part of an ISO-style timestamp.
                dateString.take(10) // 返回前10个字符作为备用
            }
        }
    }
    
    /**
     * 获取短语类型显示名称
     */
    fun getPhraseTypeDisplayName(): String {
        // Any type value not listed, including null, falls back to the generic "短语" label.
        return when (_phrase.value.phraseType) {
            "expression" -> "表达"
            "idiom" -> "习语"
            "phrasal_verb" -> "短语动词"
            "collocation" -> "搭配"
            else -> "短语"
        }
    }
    
    /**
     * 获取难度显示信息
     */
    fun getDifficultyInfo(): Pair<String, String> {
        // Returns a label and a color name, with CEFR levels paired into three bands and any other
        // value mapped to unknown and gray.
        return when (_phrase.value.difficulty) {
            "A1", "A2" -> "初级" to "green"
            "B1", "B2" -> "中级" to "orange"
            "C1", "C2" -> "进阶" to "red"
            else -> "未知" to "gray"
        }
    }
    
    /**
     * 获取短语详情
     */
    fun fetchPhraseDetail() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            
            try {
                val token = userPreferencesRepository.getAccessToken() ?: ""
                val response = phraseApiService.getPhraseDetail("Token $token", _phrase.value.id)
                
                // Phrase and extractions are replaced together only when the response succeeds and
                // has a body, so on failure the previous values stay visible.
                if (response.isSuccessful && response.body() != null) {
                    val detailResponse = response.body()!!
                    _phrase.value = detailResponse.phrase
                    _extractions.value = detailResponse.extractions
                    
                    Log.d(TAG, "✅ 短语详情加载成功: ${detailResponse.extractions.size} 个提取记录")
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e(TAG, "❌ 短语详情加载失败: ${response.code()} - ${response.message()}")
                    Log.e(TAG, "错误详情: $errorBody")
                    _errorMessage.value = "加载失败: ${response.message()}"
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ 短语详情加载异常", e)
                _errorMessage.value = "加载异常: ${e.message}"
            } finally {
                // Clears the loading flag on success, on an error response and on an exception
                // alike.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 切换收藏状态（乐观更新）
     */
    fun toggleFavorite() {
        // This snapshot is what gets restored on failure, and its id is the one sent to the
        // server.
        val currentPhrase = _phrase.value
        val newFavoriteState = !currentPhrase.isFavorite
        
        // 乐观更新UI
        _phrase.value = currentPhrase.copy(isFavorite = newFavoriteState)
        
        viewModelScope.launch {
            try {
                val token = userPreferencesRepository.getAccessToken() ?: ""
                val response = phraseApiService.toggleFavorite("Token $token", currentPhrase.id)
                
                // Rollback writes back the whole snapshot, which also discards any phrase update a
                // fetch made while this request was running.
                if (!response.isSuccessful) {
                    // API调用失败，回滚UI
                    _phrase.value = currentPhrase
                    _errorMessage.value = "收藏操作失败"
                    Log.e(TAG, "❌ 短语收藏失败: ${response.code()}")
                } else {
                    Log.d(TAG, "✅ 短语收藏状态切换成功")
                }
            } catch (e: Exception) {
                // 出现异常，回滚UI
                _phrase.value = currentPhrase
                _errorMessage.value = "收藏操作异常"
                Log.e(TAG, "❌ 短语收藏异常", e)
            }
        }
    }
}
