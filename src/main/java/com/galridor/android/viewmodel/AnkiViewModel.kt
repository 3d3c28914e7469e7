/*
 * Runs a card review session: it fetches today's cards from the API for the selected card type,
 * shows the head of that queue as the current card, submits ratings and re-queues cards whose new
 * due time falls inside the learn-ahead window. The queue, current card, progress counters and
 * predicted due dates are shared state. Each review response rewrites all of them together, and a
 * new current card always triggers a fresh next-states request. The load methods each launch their
 * own coroutine, so the requests from loadInitialData, setCardType and refresh run independently
 * and can finish in any order. Late responses for a card or type that is no longer shown are
 * discarded.
 */
package com.galridor.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galridor.android.data.api.AnkiApiService
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.model.AnkiRating
import com.galridor.android.data.model.AnkiReviewRequest
import com.galridor.android.data.model.AnkiSettings
import com.galridor.android.data.model.AnkiStats
import com.galridor.android.data.repository.UserPreferencesRepository

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Anki 卡片复习 ViewModel
 * 管理卡片复习流程的状态和业务逻辑
 */
class AnkiViewModel(
    private val context: Context,
    private val apiService: AnkiApiService,
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    // ==================== 状态管理 ====================

    /** 今日卡片列表 */
    private val _todayCards = MutableStateFlow<List<AnkiCard>>(emptyList())
    /**
     * The review queue. The current card is always its first element, and reviewed cards are
     * removed or appended at the end.
     */
    val todayCards: StateFlow<List<AnkiCard>> = _todayCards.asStateFlow()

    /** 今日所有卡片列表 */
    private val _allTodayCards = MutableStateFlow<List<AnkiCard>>(emptyList())
    /**
     * Updated in the same places and the same way as todayCards, so both lists hold the same
     * cards.
     */
    val allTodayCards: StateFlow<List<AnkiCard>> = _allTodayCards.asStateFlow()

    /** 当前显示的卡片 */
    private val _currentCard = MutableStateFlow<AnkiCard?>(null)
    /**
     * Either the first card of todayCards or null. Null also marks a finished or empty session.
     */
    val currentCard: StateFlow<AnkiCard?> = _currentCard.asStateFlow()

    /** 当前卡片在队列中的索引 */
    private var currentCardIndex: Int = 0

    /** 统计信息 */
    private val _stats = MutableStateFlow<AnkiStats?>(null)
    /**
     * Null until the first loadStats finishes. A failed load stores zeroed stats instead of
     * leaving it null.
     */
    val stats: StateFlow<AnkiStats?> = _stats.asStateFlow()

    /** 用户设置 */
    private val _settings = MutableStateFlow<AnkiSettings?>(null)
    /**
     * Null until loadSettings finishes. While it is null, submitReview uses a 20-minute
     * learn-ahead window.
     */
    val settings: StateFlow<AnkiSettings?> = _settings.asStateFlow()

    /** 加载状态 */
    private val _isLoading = MutableStateFlow(true)
    /**
     * Starts true so the screen shows loading before the first loadTodayCards completes.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** 错误消息 */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** 显示错误提示 */
    private val _showError = MutableStateFlow(false)
    /**
     * Only review and settings failures set this. Card-load failures set only errorMessage.
     */
    val showError: StateFlow<Boolean> = _showError.asStateFlow()

    /** 今日已复习的数量 */
    private val _reviewedToday = MutableStateFlow(0)
    /**
     * Counts every successful submission in this ViewModel, including cards that go back into the
     * queue. A type switch or refresh never resets it.
     */
    val reviewedToday: StateFlow<Int> = _reviewedToday.asStateFlow()

    /** 今日初始卡片总数（用于计算目标进度） */
    private val _initialCardCount = MutableStateFlow(0)
    /**
     * Progress denominator. It is fixed by the first non-empty load and reset to 0 only by
     * setCardType.
     */
    val initialCardCount: StateFlow<Int> = _initialCardCount.asStateFlow()

    /** 今日真正完成的卡片数量（移出队列的卡片数，不包括预览队列的） */
    private val _completedToday = MutableStateFlow(0)
    /**
     * Counts only cards whose new due time lies beyond the learn-ahead window. Cards put back at
     * the end of the queue do not count.
     */
    val completedToday: StateFlow<Int> = _completedToday.asStateFlow()

    /** 是否正在显示卡片背面 */
    private val _showCardBack = MutableStateFlow(false)
    val showCardBack: StateFlow<Boolean> = _showCardBack.asStateFlow()

    /** 是否正在提交复习 */
    private val _isReviewing = MutableStateFlow(false)
    /**
     * True while a rating request is out. Every path out of submitReview sets it back to false.
     */
    val isReviewing: StateFlow<Boolean> = _isReviewing.asStateFlow()
    
    /** 当前选择的卡片类型 */
    private val _selectedCardType = MutableStateFlow(AnkiCardType.ALL)
    /**
     * ALL sends no card_type parameter at all; every other type sends its apiValue.
     */
    val selectedCardType: StateFlow<AnkiCardType> = _selectedCardType.asStateFlow()
    
    /** 当前卡片的预测复习时间（天数） */
    private val _predictedDays = MutableStateFlow<Map<String, Int>>(
        mapOf("again" to -1, "hard" to -5, "good" to -10, "easy" to 15)
    )
    /**
     * Keys are the same rating names that submitReview indexes by. This placeholder map is
     * restored whenever next states cannot be loaded.
     */
    val predictedDays: StateFlow<Map<String, Int>> = _predictedDays.asStateFlow()

    /** 当前卡片的预测到期日期（用于提交复习） */
    private val _predictedDueDates = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Keyed by rating name and emptied whenever a new card is shown. A missing key makes
     * submitReview send a null predictedDue.
     */
    val predictedDueDates: StateFlow<Map<String, String>> = _predictedDueDates.asStateFlow()

    // ==================== 计算属性 ====================

    /** 获取今日进度 */
    fun getTodayProgress(): Double {
        // Divides the local reviewedToday by the server's dueToday. For example, 3 reviews against
        // 12 due gives 0.25. Missing stats or a zero dueToday give 0.0, which avoids dividing by
        // zero.
        val totalToday = _stats.value?.dueToday ?: 0
        return if (totalToday != 0) {
            _reviewedToday.value.toDouble() / totalToday.toDouble()
        } else {
            0.0
        }
    }

    /** 获取剩余卡片数 */
    fun getRemainingToday(): Int {
        // Includes cards that were re-queued after a learning-step rating, so the number can stay
        // the same after a review.
        return _todayCards.value.size
    }

    /** 是否还有卡片需要复习 */
    val hasCardsToReview: Boolean
        get() = _todayCards.value.isNotEmpty()
    
    /** 切换卡片类型 */
    fun setCardType(type: AnkiCardType) {
        val currentType = _selectedCardType.value
        
        // 🔧 如果点击的是当前选中的类型，完全跳过（不重置任何状态）
        if (currentType == type) {
            // Returning early here keeps the current card, the queue and the flipped side exactly
            // as they are.
            android.util.Log.d("AnkiViewModel", "⏭️ 卡片类型相同 ($type)，完全跳过（保持showCardBack状态）")
            return
        }
        
        android.util.Log.d("AnkiViewModel", "========================================")
        android.util.Log.d("AnkiViewModel", "🔄 卡片类型变化: ${currentType.displayName} -> ${type.displayName}")
        android.util.Log.d("AnkiViewModel", "📤 将发送API参数: ${type.apiValue}")
        android.util.Log.d("AnkiViewModel", "========================================")
        
        // 清空旧数据，等待新类型加载
        _isLoading.value = true
        // The old type's cards are cleared before the request goes out, so nothing from the
        // previous type is shown while the new one loads. The progress counters are reset so
        // initialCardCount is taken from the new type's first load.
        _currentCard.value = null
        _todayCards.value = emptyList()
        _allTodayCards.value = emptyList()
        _showCardBack.value = false // 切换模式时重置背面状态
        
        // 重置进度状态
        _initialCardCount.value = 0
        _completedToday.value = 0
        
        // 更新类型
        _selectedCardType.value = type
        
        // 重新加载卡片
        viewModelScope.launch {
            // Both calls launch their own coroutines and return at once, so the stats and cards
            // requests run concurrently.
            loadTodayCards()
            // 切换卡片类型时刷新统计，更新按类型的计数
            loadStats()
        }
    }

    // ==================== 数据加载 ====================

    /**
     * 初始化加载所有数据
     */
    fun loadInitialData() {
        // None of these three waits for the others. Settings may still be null when the first card
        // appears.
        viewModelScope.launch {
            loadTodayCards()
            loadStats()
            loadSettings()
        }
    }

    /**
     * 加载今日卡片
     */
    fun loadTodayCards() {
        viewModelScope.launch {
            // A previous error is cleared at the start of every load, so a stale message does not
            // outlive a retry.
            _isLoading.value = true
            _errorMessage.value = null
            
            try {
                // An empty token means no stored access token. Only this method checks for that
                // before calling the API.
                val token = getAuthToken()
                
                // 如果没有token，显示错误
                if (token.isEmpty()) {
                    android.util.Log.e("AnkiViewModel", "❌ 未登录，无法加载卡片")
                    _errorMessage.value = "未登录"
                    _isLoading.value = false
                    return@launch
                }
                
                // 根据选择的类型构建API参数
                val cardTypeParam = if (_selectedCardType.value != AnkiCardType.ALL) {
                    _selectedCardType.value.apiValue
                } else {
                    null // ALL类型不传参数
                }
                
                android.util.Log.d("AnkiViewModel", "")
                android.util.Log.d("AnkiViewModel", "========== 开始加载卡片 ==========")
                android.util.Log.d("AnkiViewModel", "📋 当前选择类型: ${_selectedCardType.value.displayName}")
                android.util.Log.d("AnkiViewModel", "📤 API参数 card_type: ${cardTypeParam ?: "null (获取全部)"}")
                
                // The type is captured before the suspending call and compared afterwards. A
                // response for a type that has since been replaced is dropped, and isLoading is
                // left for the newer load to clear.
                val requestedType = _selectedCardType.value
                val response = apiService.getTodayCards("Token $token", cardType = cardTypeParam)
                // The type was switched while this request was out: the load for the new type
                // fills the lists instead.
                if (_selectedCardType.value != requestedType) return@launch
                
                android.util.Log.d("AnkiViewModel", "")
                android.util.Log.d("AnkiViewModel", "========== API响应 ==========")
                android.util.Log.d("AnkiViewModel", "📡 HTTP状态码: ${response.code()}")
                android.util.Log.d("AnkiViewModel", "✅ 请求成功: ${response.isSuccessful}")
                
                // A successful status with a null body is handled like a failure below.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val cards = body.cards
                    
                    android.util.Log.d("AnkiViewModel", "📦 返回数据:")
                    android.util.Log.d("AnkiViewModel", "   - success: ${body.success}")
                    android.util.Log.d("AnkiViewModel", "   - count: ${body.count}")
                    android.util.Log.d("AnkiViewModel", "   - cards数组长度: ${cards.size}")
                    
                    if (cards.isNotEmpty()) {
                        android.util.Log.d("AnkiViewModel", "")
                        android.util.Log.d("AnkiViewModel", "📇 卡片详情:")
                        cards.forEachIndexed { index, card ->
                            android.util.Log.d("AnkiViewModel", "   卡片 #${index + 1}:")
                            android.util.Log.d("AnkiViewModel", "     - ID: ${card.id}")
                            android.util.Log.d("AnkiViewModel", "     - wordText: ${card.wordText}")
                            android.util.Log.d("AnkiViewModel", "     - userWord: ${card.userWord}")
                            android.util.Log.d("AnkiViewModel", "     - contentText: ${card.contentText?.take(50)}")
                            android.util.Log.d("AnkiViewModel", "     - phraseSentence: ${card.phraseSentence != null}")
                        }
                    } else {
                        android.util.Log.w("AnkiViewModel", "")
                        android.util.Log.w("AnkiViewModel", "⚠️⚠️⚠️ 后端返回了空数组！ ⚠️⚠️⚠️")
                        android.util.Log.w("AnkiViewModel", "可能原因:")
                        android.util.Log.w("AnkiViewModel", "1. 数据库中没有'${_selectedCardType.value.displayName}'类型的卡片")
                        android.util.Log.w("AnkiViewModel", "2. 所有卡片都已复习完成")
                        android.util.Log.w("AnkiViewModel", "3. 后端过滤逻辑问题")
                    }
                    
                    // 1. 更新完整列表
                    _allTodayCards.value = cards
                    // 2. 更新显示列表
                    _todayCards.value = cards
                    
                    // 设置初始卡片总数（用于计算目标进度）
                    // 只在首次加载时设置（_initialCardCount为0时）
                    if (_initialCardCount.value == 0 && cards.isNotEmpty()) {
                        // The count is only set while it is still zero. If 20 cards load, 5 are
                        // reviewed and refresh() returns 15, the denominator stays 20.
                        _initialCardCount.value = cards.size
                        android.util.Log.d("AnkiViewModel", "📊 初始卡片数: ${cards.size}")
                    }
                    
                    // 设置当前卡片
                    if (cards.isNotEmpty()) {
                        // The queue restarts at its first card, and next states are requested for
                        // that card.
                        _currentCard.value = cards[0]
                        currentCardIndex = 0
                        // 预加载预测时间
                        loadPredictedDays()
                        android.util.Log.d("AnkiViewModel", "✅ 设置当前卡片: ${cards[0].wordText}")
                    } else {
                        _currentCard.value = null
                        android.util.Log.d("AnkiViewModel", "❌ 没有${_selectedCardType.value.displayName}卡片可复习")
                    }
                } else {
                    // API 调用失败
                    android.util.Log.e("AnkiViewModel", "")
                    android.util.Log.e("AnkiViewModel", "❌❌❌ API请求失败！ ❌❌❌")
                    android.util.Log.e("AnkiViewModel", "HTTP状态码: ${response.code()}")
                    android.util.Log.e("AnkiViewModel", "错误信息: ${response.message()}")
                    android.util.Log.e("AnkiViewModel", "响应体: ${response.errorBody()?.string()}")
                    
                    // Failures empty both lists and the current card, so the screen shows no stale
                    // cards next to the error.
                    _errorMessage.value = "加载卡片失败: ${response.code()}"
                    _allTodayCards.value = emptyList()
                    _todayCards.value = emptyList()
                    _currentCard.value = null
                }
                
                android.util.Log.d("AnkiViewModel", "========================================")
                android.util.Log.d("AnkiViewModel", "")
                // Only reached after one of the two response branches. The no-token branch clears
                // loading itself.
                _isLoading.value = false
                
            } catch (e: Exception) {
                android.util.Log.e("AnkiViewModel", "")
                android.util.Log.e("AnkiViewModel", "💥💥💥 异常发生！ 💥💥💥")
                android.util.Log.e("AnkiViewModel", "异常类型: ${e.javaClass.simpleName}")
                android.util.Log.e("AnkiViewModel", "异常信息: ${e.message}")
                android.util.Log.e("AnkiViewModel", "堆栈跟踪:", e)
                android.util.Log.e("AnkiViewModel", "========================================")
                
                // Network or parsing exceptions end in the same empty state as an unsuccessful
                // response, with the exception message as the error.
                _errorMessage.value = "加载卡片失败: ${e.message}"
                _allTodayCards.value = emptyList()
                _todayCards.value = emptyList()
                _currentCard.value = null
                _isLoading.value = false
            }
        }
    }

    /**
     * 加载预测复习时间
     */
    private fun loadPredictedDays() {
        // Works on whatever card is current at call time, so callers set _currentCard first.
        // predictedDays is not cleared here, so the previous card's values stay visible until this
        // response arrives.
        val card = _currentCard.value ?: return
        // The previous card's dates are dropped, so a rating made before this answer sends none.
        _predictedDueDates.value = emptyMap()

        viewModelScope.launch {
            try {
                val token = getAuthToken()
                val response = apiService.getNextStates(
                    "Token $token",
                    card.id
                )
                // A late answer for a card that is no longer shown is dropped.
                if (_currentCard.value?.id != card.id) return@launch
                // The same response supplies both the values shown on the rating buttons and the
                // due dates sent back with the rating.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    _predictedDays.value = body.toDisplayMap()

                    // 保存预测的到期日期（用于提交时）
                    _predictedDueDates.value = body.getDueDateMap()
                } else {
                    // 使用默认值
                    _predictedDays.value = mapOf("again" to -1, "hard" to -5, "good" to -10, "easy" to 15)
                    // No dates means the next rating is submitted with a null predictedDue.
                    _predictedDueDates.value = emptyMap()
                }
            } catch (e: Exception) {
                android.util.Log.e("AnkiViewModel", "加载预测时间失败: ${e.message}")
                // 使用默认值
                _predictedDays.value = mapOf("again" to -1, "hard" to -5, "good" to -10, "easy" to 15)
                _predictedDueDates.value = emptyMap()
            }
        }
    }

    /**
     * 加载统计信息
     */
    fun loadStats() {
        viewModelScope.launch {
            try {
                android.util.Log.d("AnkiViewModel", "📊 开始加载统计数据...")
                val token = getAuthToken()
                val response = apiService.getStats("Token $token")
                if (response.isSuccessful && response.body() != null) {
                    // On success the server's stats replace the old ones completely. On failure
                    // zeroed stats are stored, so observers still get a non-null value.
                    _stats.value = response.body()!!.stats
                    android.util.Log.d("AnkiViewModel", "✅ 统计加载成功: reviewedToday=${_stats.value?.reviewedToday}") 
                } else {
                    android.util.Log.w("AnkiViewModel", "⚠️ 统计加载失败，使用默认值: ${response.code()}")
                    _stats.value = createDefaultStats() // 使用默认值
                }
            } catch (e: Exception) {
                android.util.Log.e("AnkiViewModel", "❌ 加载统计失败: ${e.message}")
                e.printStackTrace()
                _stats.value = createDefaultStats() // 使用默认值
            }
        }
    }

    /**
     * 加载用户设置
     */
    fun loadSettings() {
        viewModelScope.launch {
            try {
                val token = getAuthToken()
                val response = apiService.getSettings("Token $token")
                if (response.isSuccessful && response.body() != null) {
                    // The server's object replaces the settings, including learnAheadLimit, which
                    // submitReview uses to decide whether a card is requeued.
                    _settings.value = response.body()!!
                    android.util.Log.d("AnkiViewModel", "✅ 设置加载成功")
                } else {
                    _settings.value = createDefaultSettings() // 使用默认值
                    android.util.Log.w("AnkiViewModel", "⚠️ 使用默认设置")
                }
            } catch (e: Exception) {
                android.util.Log.e("AnkiViewModel", "❌ 加载设置失败: ${e.message}")
                _settings.value = createDefaultSettings() // 使用默认值
            }
        }
    }

    // ==================== 复习操作 ====================

    /**
     * 提交复习评分
     * @param rating 评分 (1=Again, 2=Hard, 3=Good, 4=Easy)
     */
    fun submitReview(rating: AnkiRating) {
        // The card is captured here, and the rest of the method works on that card even if the
        // current card changes meanwhile.
        val card = _currentCard.value ?: return

        viewModelScope.launch {
            _isReviewing.value = true

            try {
                val token = getAuthToken()
                // 根据评分获取预测的到期日期
                val ratingNames = listOf("again", "hard", "good", "easy")
                // Rating values 1 to 4 index 0 to 3, so Good with value 3 picks "good". A value
                // outside that range throws, and the catch below turns that into an error message.
                val ratingName = ratingNames[rating.value - 1]
                // This is null if the next-states request has not answered yet or failed.
                val predictedDueDate = _predictedDueDates.value[ratingName]

                // 提交评分到后端 (字段 rating 是 Int 类型)
                val request = AnkiReviewRequest(
                    cardId = card.id,
                    rating = rating.value,  // 1-4 的 Int 值
                    predictedDue = predictedDueDate
                )
                val response = apiService.submitReview("Token $token", request)        
                if (response.isSuccessful && response.body() != null) {
                    val reviewResponse = response.body()!!
                    // The updated card from the response replaces the old one wherever it goes
                    // back into the queue.
                    val updatedCard = reviewResponse.card

                    // 重置卡片背面状态
                    _showCardBack.value = false
                    _isReviewing.value = false
                    _reviewedToday.value += 1

                    // 判断是否为"真正的完成"（而非预览队列）
                    // 使用后端返回的实际due时间判断
                    val now = Date()
                    // This is negative when the new due time has already passed, and such a card
                    // counts as inside the window.
                    val timeUntilDue = updatedCard.due.time - now.time
                    // Minutes are turned into milliseconds. The default of 20 gives 20 × 60 × 1000
                    // = 1,200,000 ms.
                    val activeWindowMs = (_settings.value?.learnAheadLimit ?: 20) * 60 * 1000L
                    // A card due again in 10 minutes (600,000 ms) is inside a 20-minute window and
                    // goes back into the queue. A card due tomorrow leaves the queue and counts as
                    // completed.
                    val isLearningCard = timeUntilDue < activeWindowMs

                    android.util.Log.d("AnkiViewModel", "📊 复习结果: rating=${rating.value}, due=${updatedCard.due}")
                    android.util.Log.d("AnkiViewModel", "   timeUntilDue=${timeUntilDue/1000}秒, learnAheadLimit=${activeWindowMs/1000}秒")

                    // 从当前队列中移除这张卡片
                    val newTodayCards = _todayCards.value.toMutableList().apply {
                        // Removing by id rather than by position drops every copy of this card,
                        // wherever it sits in the list.
                        removeAll { it.id == card.id }
                    }
                    val newAllTodayCards = _allTodayCards.value.toMutableList().apply {
                        removeAll { it.id == card.id }
                    }

                    // 如果卡片回到活跃窗口内，需要放回队列末尾
                    if (isLearningCard) {
                        // 提前毕业的卡片：不计入"完成"，但放回队尾继续显示
                        newTodayCards.add(updatedCard)
                        // The card is appended at the end, so the other waiting cards come before
                        // it. If it was the only card, it comes straight back as the next current
                        // card.
                        newAllTodayCards.add(updatedCard)
                        android.util.Log.d("AnkiViewModel", "   ✅ 提前毕业：卡片放回队列末尾")
                    } else {
                        // 真正完成的卡片，计入完成数
                        _completedToday.value += 1
                        android.util.Log.d("AnkiViewModel", "   ✅ 真正完成：卡片移出今日队列 (completedToday=${_completedToday.value})")
                    }
                    
                    // Both lists are replaced with new instances, so StateFlow observers get the
                    // change. Changing the old list in place would not notify them.
                    _todayCards.value = newTodayCards
                    _allTodayCards.value = newAllTodayCards
                    
                    // 移动到下一张卡片
                    if (newTodayCards.isNotEmpty()) {
                        // 显示列表中的下一张
                        _currentCard.value = newTodayCards[0]  // 因为移除了当前卡片，所以新的第一张就是下一张
                        // The reviewed card was removed from the front, so the new first element
                        // is the next card. Showing it also starts a next-states request for it.
                        currentCardIndex = 0
                        // 预加载下一张卡片的预测时间
                        loadPredictedDays()
                    } else {
                        // 队列已空，完成今日复习
                        _currentCard.value = null
                    }
                    
                    // 记录当前进度
                    val newCompletedCount = _completedToday.value
                    // Only read for the log below; the progress flows were already updated above.
                    val currentInitialCount = _initialCardCount.value
                    val remainingCount = newTodayCards.size
                    android.util.Log.d("AnkiViewModel", "📊 进度: ${newCompletedCount}/${currentInitialCount} (队列中剩余${remainingCount}张)")
                    
                    // 重新加载统计信息
                    loadStats()
                } else {
                    // On failure the queue, the current card and the flipped side stay unchanged,
                    // so the same card can be rated again.
                    _errorMessage.value = "提交复习失败"
                    _showError.value = true
                    _isReviewing.value = false
                }
            } catch (e: Exception) {
                android.util.Log.e("AnkiViewModel", "提交复习失败: ${e.message}", e)
                _errorMessage.value = "提交复习失败: ${e.message}"
                _showError.value = true
                _isReviewing.value = false
            }
        }
    }

    /**
     * 翻转卡片（显示/隐藏背面）
     */
    fun flipCard() {
        // The flip state is reset to the front by a successful review and by a type switch.
        _showCardBack.value = !_showCardBack.value
    }

    /**
     * 更新设置
     */
    fun updateSettings(newSettings: AnkiSettings, silent: Boolean = false) {
        // With silent set, isLoading is never touched, so a settings save in the background does
        // not bring up the loading state.
        viewModelScope.launch {
            if (!silent) {
                _isLoading.value = true
            }
            try {
                val token = getAuthToken()
                // The settings are saved under the id they already carry.
                val response = apiService.updateSettings(
                    token = "Token $token",
                    settingsId = newSettings.id,
                    settings = newSettings
                )
                if (response.isSuccessful && response.body() != null) {
                    // Only a successful response replaces the settings. On failure the earlier
                    // values, and with them the learn-ahead window, stay in effect.
                    _settings.value = response.body()!!
                } else {
                    _errorMessage.value = "更新设置失败"
                    _showError.value = true
                }
                if (!silent) {
                    _isLoading.value = false
                }
            } catch (e: Exception) {
                _errorMessage.value = "更新设置失败: ${e.message}"
                _showError.value = true
                if (!silent) {
                    _isLoading.value = false
                }
            }
        }
    }

    /**
     * 清除错误
     */
    fun clearError() {
        // Both the message and the flag are cleared, because load failures set only the message
        // and review or settings failures set both.
        _errorMessage.value = null
        _showError.value = false
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        // This reloads cards, stats and settings but leaves reviewedToday, completedToday and a
        // non-zero initialCardCount unchanged, so the progress shown survives a refresh.
        loadInitialData()
    }

    // ==================== 辅助方法 ====================

    /**
     * 获取认证 Token
     */
    private suspend fun getAuthToken(): String {
        // A missing token becomes an empty string. Requests other than the card load go out with
        // "Token " followed by nothing.
        return userPreferencesRepository.getAccessToken() ?: ""
    }

    /**
     * 创建默认统计数据（当 API 失败时使用）
     */
    private fun createDefaultStats(): AnkiStats {
        // The stats used when loading fails: every count is zero and every list is empty.
        return AnkiStats(
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0.0, 0.0,
            emptyList(),
            AnkiStats.CardTypeDistribution(0, 0, 0)
        )
    }

    /**
     * 创建默认设置数据（当 API 失败时使用）
     */
    private fun createDefaultSettings(): AnkiSettings {
        // The 20 here matches the learn-ahead fallback that submitReview uses while settings are
        // null.
        return AnkiSettings(
            0, 0.9, 36500, 10, 5, 5, 100, 50, 50,
            20,  // 默认20分钟
            false, null, null, null
        )
    }
}
