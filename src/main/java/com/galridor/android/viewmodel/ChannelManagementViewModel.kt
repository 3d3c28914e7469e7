/*
 * Holds the channel-management screen state as StateFlows and fills it from three sources: the app
 * backend for preset channels and the user's own subscriptions, the YouTube Data API through a
 * Google token, and the shared CacheManager, which stores the YouTube list in memory and on disk
 * under one key. Construction starts the login check, both backend fetches and a cache read. A
 * collector on the Google sign-in flow then decides whether to call the YouTube API, and clears
 * the list on sign-out. Toggling a subscription changes the ID set at once, then reconciles it
 * with the server reply or rolls it back. Nearly all work runs in viewModelScope coroutines, so
 * calls return before their results land, and _myChannels and lastYouTubeSyncTime coordinate the
 * cache path with the fetch path.
 */
package com.galridor.android.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galridor.android.auth.GoogleSignInManager
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.ChannelApiService
import com.galridor.android.data.api.ChannelCreationInfo
import com.galridor.android.data.api.ChannelSubscription
import com.galridor.android.data.api.ToggleSubscriptionRequest
import com.galridor.android.data.api.YouTubeApiService
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.utils.CacheManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * 频道管理ViewModel
 */
class ChannelManagementViewModel(application: Application) : AndroidViewModel(application) {

    private val channelApi: ChannelApiService = ApiConfig.channelApiService
    private val userPreferencesRepository = UserPreferencesRepository(application)
    private val youtubeApiService = YouTubeApiService()
    /**
     * Public, unlike the other collaborators; its isSignedIn flow drives the sync logic in init
     * and the guard in refreshYouTubeSubscriptions.
     */
    val googleSignInManager = GoogleSignInManager(application)
    /**
     * Every read and write of the youtube_subscriptions entry in this class holds this instance's
     * mutex and uses its memoryCache and getCacheFile directly.
     */
    private val cacheManager = CacheManager.getInstance() // 使用全局单例 CacheManager

    /**
     * Replaced as a whole by each successful fetchPresetChannels; the pagination info in the reply
     * is only logged and never used to request further pages.
     */
    private val _presetChannels = MutableStateFlow<List<ChannelSubscription>>(emptyList())
    val presetChannels: StateFlow<List<ChannelSubscription>> = _presetChannels.asStateFlow()

    /**
     * YouTube subscriptions of the signed-in Google account: written by a cache read or a
     * non-empty API result, and emptied on Google sign-out; an empty API result leaves it
     * unchanged.
     */
    private val _myChannels = MutableStateFlow<List<ChannelSubscription>>(emptyList())
    val myChannels: StateFlow<List<ChannelSubscription>> = _myChannels.asStateFlow()

    /**
     * Set true at the start of loadYouTubeSubscriptions and reset on each handled exit path; it
     * also serves as the guard that drops overlapping load requests.
     */
    private val _isLoadingYouTubeSubscriptions = MutableStateFlow(false)
    val isLoadingYouTubeSubscriptions: StateFlow<Boolean> = _isLoadingYouTubeSubscriptions.asStateFlow()
    /**
     * Only ever compared with 0: any non-zero value, set after a cache hit or a successful fetch,
     * tells the sign-in collector that data is already present.
     */
    private var lastYouTubeSyncTime: Long = 0  // ✅ 上次YouTube同步时间（0表示未同步）

    /**
     * The backend's view of the user's subscriptions; its channel IDs seed _subscribedChannelIds,
     * which toggles then change without touching this list.
     */
    private val _userSubscriptions = MutableStateFlow<List<ChannelSubscription>>(emptyList())
    val userSubscriptions: StateFlow<List<ChannelSubscription>> = _userSubscriptions.asStateFlow()

    // 存储用户已订阅的频道ID集合，用于快速检查订阅状态
    private val _subscribedChannelIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Toggles write this set optimistically, so it can differ from userSubscriptions until the
     * next fetchUserSubscriptions replaces it.
     */
    val subscribedChannelIds: StateFlow<Set<String>> = _subscribedChannelIds.asStateFlow()

    /**
     * Tracks only fetchPresetChannels; the YouTube load has its own flag, and the other backend
     * calls set none.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Shared by every operation, so a later failure overwrites an earlier message;
     * fetchPresetChannels and loadYouTubeSubscriptions clear it when they start.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Derived from the stored app access token by checkLoginStatus and again by
     * fetchUserSubscriptions; it is separate from the Google sign-in state.
     */
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * Mirror of googleSignInManager.isSignedIn, copied by the collector in init on every emission.
     */
    private val _isGoogleSignedIn = MutableStateFlow(false)
    val isGoogleSignedIn: StateFlow<Boolean> = _isGoogleSignedIn.asStateFlow()

    // YouTube订阅缓存时长：永久缓存（无过期限制，只在Google登出或手动刷新时清除）
    private val YOUTUBE_CACHE_DURATION = Long.MAX_VALUE  // 永久有效（Long.MAX_VALUE = 292,471,208年）

    /**
     * Each call here launches its own coroutine, so the cache read, the two backend fetches and
     * the collector run concurrently; the delayed check further down is a second chance to start a
     * YouTube fetch when no cache was found.
     */
    init {
        // 检查登录状态并自动获取推荐频道
        checkLoginStatus()
        fetchPresetChannels()
        fetchUserSubscriptions()

        // ✅ 如果已登录Google，立即尝试加载缓存（秒开）
        if (googleSignInManager.isSignedIn.value) {
            // The cache is read here only when Google sign-in is already true at construction; a
            // later sign-in goes through the collector, which fetches from the API instead.
            loadCachedSubscriptions()
        }

        // ✅ 监听Google登录状态变化
        viewModelScope.launch {
            // This starts as false, so a first collected value of true is treated as a fresh
            // sign-in. The check below then decides whether to fetch.
            var wasSignedIn = false
            // Each emission is compared with wasSignedIn to detect edges: false to true may start
            // a fetch, true to false clears the data, and equal values only refresh
            // _isGoogleSignedIn.
            googleSignInManager.isSignedIn.collect { isSignedIn ->
                _isGoogleSignedIn.value = isSignedIn

                Log.d("ChannelManagement", "Google登录状态: $isSignedIn (之前: $wasSignedIn)")

                // ✅ 登录成功时检查是否需要首次获取
                if (isSignedIn && !wasSignedIn) {
                    // loadCachedSubscriptions() above runs asynchronously. If it has already
                    // filled the list and set lastYouTubeSyncTime, no API call is made. Otherwise
                    // a fetch starts, even if the cache read finishes later.
                    if (_myChannels.value.isEmpty() && lastYouTubeSyncTime == 0L) {
                        Log.d("ChannelManagement", "✅ 检测到首次Google登录，开始获取YouTube订阅...")
                        // Goes through the loading guard, so it is dropped if the delayed check
                        // has already started a load.
                        loadYouTubeSubscriptions()
                    } else {
                        Log.d("ChannelManagement", "✅ 检测到Google登录成功，使用永久缓存数据")
                    }
                }
                // ✅ 登出时清空数据
                else if (!isSignedIn && wasSignedIn) {
                    Log.d("ChannelManagement", "⚠️ 检测到Google登出，清空YouTube订阅数据")
                    // Empties the in-memory list so a signed-out account shows nothing; the stored
                    // cache entry is removed separately below.
                    _myChannels.value = emptyList()
                    // Resetting to 0 re-arms the first-fetch condition above for the next Google
                    // sign-in.
                    lastYouTubeSyncTime = 0
                    // 从 CacheManager 清除缓存
                    viewModelScope.launch {
                        // The removal runs in its own coroutine, so the log below may print
                        // before the cache entry is gone.
                        cacheManager.remove("youtube_subscriptions")
                    }
                    Log.d("ChannelManagement", "🗑️ 已清空 CacheManager 缓存")
                }

                // Updated after handling, so the next emission is compared against this one.
                wasSignedIn = isSignedIn
            }
        }

        // ✅ 稍后检查Google登录状态，必要时加载YouTube订阅
        viewModelScope.launch {
            // 稍微延迟
            delay(100)

            // The 100 ms delay gives the cache read above time to fill _myChannels first. If
            // this path and the collector both call loadYouTubeSubscriptions(), the loading flag
            // checked at its start drops the second call.
            if (googleSignInManager.isSignedIn.value && _myChannels.value.isEmpty()) {
                Log.d("ChannelManagement", "首次使用且无缓存，调用API获取YouTube订阅")
                loadYouTubeSubscriptions()
            } else if (googleSignInManager.isSignedIn.value) {
                // A signed-in user with a filled list gets no API call here; the list then
                // refreshes only through refreshYouTubeSubscriptions, or through a fresh sign-in
                // after a sign-out.
                Log.d("ChannelManagement", "使用永久缓存数据（${_myChannels.value.size}个频道）")
            }
        }
    }

    /**
     * 检查登录状态
     */
    private fun checkLoginStatus() {
        // Runs in its own coroutine, so _isLoggedIn stays false until the token read finishes;
        // fetchUserSubscriptions, launched right after, reads the token again and sets the same
        // flag.
        viewModelScope.launch {
            val accessToken = userPreferencesRepository.getAccessToken()
            // Null and empty tokens both count as logged out.
            _isLoggedIn.value = !accessToken.isNullOrEmpty()
        }
    }

    /**
     * 获取推荐频道列表
     */
    fun fetchPresetChannels() {
        // Public and reusable as a retry: each call starts a fresh request and clears any earlier
        // error first.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            try {
                Log.d("ChannelManagement", "开始获取推荐频道")

                val response = channelApi.getPresetChannels()

                // Three outcomes: an HTTP error writes the status code; an HTTP success with a
                // null body or success=false writes a generic message; only success=true replaces
                // the list, which is otherwise left as it was.
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null && result.success) {
                        _presetChannels.value = result.data.channels
                        Log.d("ChannelManagement", "✅ 成功获取 ${result.data.channels.size} 个推荐频道")
                        Log.d("ChannelManagement", "📄 分页信息: 第${result.data.pagination.currentPage}页/${result.data.pagination.totalPages}页，共${result.data.pagination.totalCount}个频道")
                    } else {
                        _errorMessage.value = "获取推荐频道失败"
                        Log.e("ChannelManagement", "❌ 推荐频道API返回失败状态")
                    }
                } else {
                    _errorMessage.value = "获取推荐频道失败: ${response.code()}"
                    Log.e("ChannelManagement", "❌ 获取推荐频道失败: ${response.code()}")
                }

            } catch (e: Exception) {
                _errorMessage.value = "网络错误: ${e.message}"
                Log.e("ChannelManagement", "❌ 获取推荐频道异常", e)
            } finally {
                // Runs in every outcome, including exceptions, so the loading flag is reset.
                _isLoading.value = false
            }
        }
    }

    /**
     * 获取用户订阅的频道
     */
    fun fetchUserSubscriptions() {
        viewModelScope.launch {
            try {
                // 检查是否已登录
                val accessToken = userPreferencesRepository.getAccessToken()
                // Unlike the preset fetch, failures here only log and never set errorMessage, and
                // a missing token ends the call before any request is made.
                if (accessToken.isNullOrEmpty()) {
                    Log.d("ChannelManagement", "⚠️ 用户未登录，跳过获取订阅频道")
                    _isLoggedIn.value = false
                    return@launch
                }

                _isLoggedIn.value = true
                Log.d("ChannelManagement", "开始获取用户订阅频道")

                // The backend expects the app token in the Bearer scheme; the toggle call builds
                // the same header.
                val response = channelApi.getUserSubscriptions("Bearer $accessToken")

                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null && result.success) {
                        _userSubscriptions.value = result.data
                        // 更新订阅频道ID集合
                        _subscribedChannelIds.value = result.data.map { it.channelId }.toSet()
                        Log.d("ChannelManagement", "✅ 成功获取 ${result.data.size} 个订阅频道")
                    } else {
                        Log.e("ChannelManagement", "❌ 用户订阅频道API返回失败状态")
                    }
                } else {
                    Log.e("ChannelManagement", "❌ 获取用户订阅频道失败: ${response.code()}")
                }

            } catch (e: Exception) {
                Log.e("ChannelManagement", "❌ 获取用户订阅频道异常", e)
            }
        }
    }

    /**
     * 检查频道是否已订阅
     */
    fun isChannelSubscribed(channelId: String): Boolean {
        // Reads the current snapshot, so it already reflects optimistic toggles before the server
        // confirms them.
        return _subscribedChannelIds.value.contains(channelId)
    }

    /**
     * 快速订阅/取消订阅频道
     */
    fun toggleChannelSubscription(channel: ChannelSubscription) {
        val channelId = channel.channelId
        // Captured before the optimistic change; every rollback path restores exactly this value
        // instead of flipping the set again.
        val wasSubscribed = isChannelSubscribed(channelId)

        Log.d("ChannelManagement", "🎯 切换订阅状态 - 频道: ${channel.title}, 当前状态: ${if (wasSubscribed) "已订阅" else "未订阅"}")

        // 乐观更新UI：立即更新本地状态，提供即时反馈
        val currentSubscribed = _subscribedChannelIds.value.toMutableSet()
        // Example: the ID is absent, so wasSubscribed is false and the ID is added; if the server
        // then fails, rollbackSubscriptionState(id, false) removes it again.
        if (wasSubscribed) {
            currentSubscribed.remove(channelId)
        } else {
            currentSubscribed.add(channelId)
        }
        // Assigns a fresh copy because MutableStateFlow conflates values by equality, so changing
        // the current set in place would not notify collectors.
        _subscribedChannelIds.value = currentSubscribed

        viewModelScope.launch {
            try {
                // 检查是否已登录
                val accessToken = userPreferencesRepository.getAccessToken()
                // Checked after the optimistic update, so a logged-out user sees the toggle flip
                // and then revert, together with the error.
                if (accessToken.isNullOrEmpty()) {
                    _errorMessage.value = "请先登录"
                    // 回滚乐观更新
                    rollbackSubscriptionState(channelId, wasSubscribed)
                    return@launch
                }

                // 构建请求体，包含完整的频道信息
                val request = ToggleSubscriptionRequest(
                    channelId,
                    ChannelCreationInfo(
                        channel.title,
                        channel.description,
                        channel.thumbnailUrl,
                        channel.formattedSubscriberCount // 传递已格式化的订阅者数量
                    )
                )

                val response = channelApi.toggleChannelSubscription("Bearer $accessToken", request)

                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null && result.success) {
                        // The reply can report the new state in three places, tried in the order
                        // data.isSubscribed, subscribed, isSubscribed, with false when all are
                        // absent; for example, data null, subscribed null and isSubscribed true
                        // gives true.
                        val isSubscribed = result.data?.isSubscribed ?: (result.subscribed ?: result.isSubscribed ?: false)
                        val action = if (isSubscribed) "订阅" else "取消订阅"
                        val message = result.data?.message ?: result.message ?: ""
                        Log.d("ChannelManagement", "✅ ${action}成功: $message")

                        // 验证服务器返回的状态是否与本地一致
                        val serverSubscribed = isSubscribed
                        val currentLocalState = _subscribedChannelIds.value.contains(channelId)
                        // The server result wins: if it disagrees with the set at this moment, for
                        // instance because a second tap changed it meanwhile, the ID is added or
                        // removed to match the server.
                        if (serverSubscribed != currentLocalState) {
                            Log.w("ChannelManagement", "⚠️ 服务器状态与本地不一致，修正: server=$serverSubscribed, local=$currentLocalState")
                            val correctedSubscribed = _subscribedChannelIds.value.toMutableSet()
                            if (serverSubscribed) {
                                correctedSubscribed.add(channelId)
                            } else {
                                correctedSubscribed.remove(channelId)
                            }
                            _subscribedChannelIds.value = correctedSubscribed
                        } else {
                            Log.d("ChannelManagement", "✅ 服务器状态与本地一致: subscribed=$serverSubscribed")
                        }
                    } else {
                        // A 2xx reply with success=false or no body shows the server's message
                        // when there is one.
                        _errorMessage.value = result?.message ?: "订阅操作失败"
                        // 回滚乐观更新
                        rollbackSubscriptionState(channelId, wasSubscribed)
                        Log.e("ChannelManagement", "❌ 订阅操作失败: ${result?.message}")
                    }
                } else {
                    _errorMessage.value = "订阅操作失败: ${response.code()}"
                    // 回滚乐观更新
                    rollbackSubscriptionState(channelId, wasSubscribed)
                    Log.e("ChannelManagement", "❌ 订阅操作失败: ${response.code()}")
                }

            } catch (e: Exception) {
                _errorMessage.value = "网络错误: ${e.message}"
                // 回滚乐观更新
                rollbackSubscriptionState(channelId, wasSubscribed)
                Log.e("ChannelManagement", "❌ 订阅操作异常", e)
            }
        }
    }

    /**
     * 回滚订阅状态（用于网络错误或操作失败时恢复UI）
     */
    private fun rollbackSubscriptionState(channelId: String, wasSubscribed: Boolean) {
        // Starts from the current set, not a saved copy, so changes made to other channels in the
        // meantime are kept and only this ID is restored.
        val currentSubscribed = _subscribedChannelIds.value.toMutableSet()
        if (wasSubscribed) {
            currentSubscribed.add(channelId)
        } else {
            currentSubscribed.remove(channelId)
        }
        _subscribedChannelIds.value = currentSubscribed
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * ✅ 手动刷新YouTube订阅（用户主动点击刷新按钮）
     */
    fun refreshYouTubeSubscriptions() {
        // The only public way to start a YouTube fetch; it skips the cache and replaces the list
        // whenever the result is non-empty.
        if (!googleSignInManager.isSignedIn.value) {
            Log.d("ChannelManagement", "⚠️ 未登录Google，无法刷新订阅")
            _errorMessage.value = "请先登录Google账号"
            return
        }

        Log.d("ChannelManagement", "🔄 用户手动刷新YouTube订阅")
        // If a load is already running, this request is dropped without notice by the guard inside
        // loadYouTubeSubscriptions.
        loadYouTubeSubscriptions()
    }

    /**
     * ✅ 加载用户的YouTube订阅（直接调用YouTube Data API v3）
     * 加载状态至少显示1秒
     */
    private fun loadYouTubeSubscriptions() {
        // viewModelScope runs on the main dispatcher and nothing suspends between the check and
        // the flag set below, so two launches cannot both pass the guard.
        viewModelScope.launch {
            // ✅ 防止重复请求
            if (_isLoadingYouTubeSubscriptions.value) {
                Log.d("ChannelManagement", "⚠️ YouTube订阅正在加载中，跳过重复请求")
                return@launch
            }

            _isLoadingYouTubeSubscriptions.value = true
            _errorMessage.value = null

            // Taken before the token request, so the one-second minimum covers token and API time
            // together; for example, 300 ms of work waits 700 ms more, while 1500 ms waits
            // nothing.
            val startTime = System.currentTimeMillis()

            try {
                Log.d("ChannelManagement", "🎬 开始获取YouTube订阅...")

                // 1. 获取 Google AccessToken（YouTube 专用）
                val accessTokenResult = googleSignInManager.getYouTubeAccessToken()

                // A failed Result is handled here; a thrown exception lands in the catch below
                // instead, which falls back to the cache without waiting out the minimum time.
                if (accessTokenResult.isSuccess) {
                    val accessToken = accessTokenResult.getOrThrow()
                    Log.d("ChannelManagement", "✅ 成功获取YouTube AccessToken")

                    // 2. 调用 YouTube API
                    fetchYouTubeSubscriptionsWithToken(accessToken, startTime, minimumTime = 1000)
                } else {
                    val exception = accessTokenResult.exceptionOrNull()
                    Log.e("ChannelManagement", "❌ 获取YouTube AccessToken失败", exception)

                    // 加载缓存数据
                    loadCachedSubscriptions()

                    // 确保最小显示时间
                    val elapsedTime = System.currentTimeMillis() - startTime
                    val remainingTime = 1000 - elapsedTime
                    if (remainingTime > 0) {
                        kotlinx.coroutines.delay(remainingTime)
                    }

                    // Set after the wait, so the message appears when the loading flag drops.
                    _errorMessage.value = "获取访问令牌失败，已加载缓存数据"
                    _isLoadingYouTubeSubscriptions.value = false
                }

            } catch (e: Exception) {
                Log.e("ChannelManagement", "❌ 获取YouTube订阅异常", e)

                // 加载缓存数据
                loadCachedSubscriptions()
                _errorMessage.value = "网络错误，已加载缓存数据"
                // On the token-success path the flag is not reset here;
                // fetchYouTubeSubscriptionsWithToken resets it on each of its own paths.
                _isLoadingYouTubeSubscriptions.value = false
            }
        }
    }

    /**
     * 使用 AccessToken 获取YouTube订阅
     */
    private suspend fun fetchYouTubeSubscriptionsWithToken(
        accessToken: String,
        startTime: Long,
        minimumTime: Long
    ) {
        // Runs inside the loading coroutine and is responsible for resetting
        // _isLoadingYouTubeSubscriptions on each of its three paths; the caller does nothing more
        // after it returns.
        try {
            Log.d("ChannelManagement", "📺 调用YouTube Data API v3...")

            // 直接调用YouTube API获取订阅（自动处理分页）
            val result = youtubeApiService.fetchAllSubscriptions(accessToken)

            if (result.isSuccess) {
                val subscriptions = result.getOrThrow()

                // ✅ 确保最小显示时间（无论API返回多快，都至少等待 minimumTime）
                val elapsedTime = System.currentTimeMillis() - startTime
                val remainingTime = minimumTime - elapsedTime
                if (remainingTime > 0) {
                    kotlinx.coroutines.delay(remainingTime)
                }

                // An empty list is not stored, so the old list, the cache and lastYouTubeSyncTime
                // all stay as they were and any earlier data remains on screen.
                if (subscriptions.isNotEmpty()) {
                    _myChannels.value = subscriptions
                    // The cache write runs in its own coroutine and may finish after the loading
                    // flag below is reset.
                    cacheSubscriptions(subscriptions)
                    // Set here only after a non-empty result; a cache hit in
                    // loadCachedSubscriptions sets it too.
                    lastYouTubeSyncTime = System.currentTimeMillis()  // ✅ 记录同步时间

                    Log.d("ChannelManagement", "✅ YouTube订阅获取成功: ${subscriptions.size} 个频道，缓存已更新")
                } else {
                    Log.d("ChannelManagement", "⚠️ 订阅列表为空")
                }

                // ✅ API 请求完成，重置加载状态
                _isLoadingYouTubeSubscriptions.value = false

            } else {
                val exception = result.exceptionOrNull()

                // ✅ 确保最小显示时间
                val elapsedTime = System.currentTimeMillis() - startTime
                val remainingTime = minimumTime - elapsedTime
                if (remainingTime > 0) {
                    kotlinx.coroutines.delay(remainingTime)
                }

                Log.e("ChannelManagement", "❌ YouTube订阅获取失败", exception)

                // ✅ Fallback到缓存数据
                loadCachedSubscriptions()

                // 检查是否是配额超限错误
                val isQuotaExceeded = exception?.message?.let {
                    // Decided from the message text only: any message containing "quota" in any
                    // case, or the characters 403, gets the quota text, so "HTTP 403 Forbidden"
                    // counts as a quota error.
                    it.contains("quota", ignoreCase = true) || it.contains("403")
                } ?: false

                _errorMessage.value = if (isQuotaExceeded) {
                    "API配额超限，已加载缓存数据"
                } else {
                    "加载订阅失败，已使用缓存数据"
                }

                // ✅ API 请求完成（失败），重置加载状态
                _isLoadingYouTubeSubscriptions.value = false
            }
        } catch (e: Exception) {
            Log.e("ChannelManagement", "❌ 获取YouTube订阅异常", e)

            // ✅ Fallback到缓存数据
            loadCachedSubscriptions()

            // The catch path sets this message right away, with no minimum wait, unlike the
            // failed-Result branch.
            _errorMessage.value = "网络错误，已加载缓存数据"

            // ✅ API 请求完成（异常），重置加载状态
            _isLoadingYouTubeSubscriptions.value = false
        }
    }

    /**
     * ✅ 从 CacheManager 加载缓存的YouTube订阅
     */
    private fun loadCachedSubscriptions() {
        // Reads the entry directly under CacheManager's mutex, memory first and then the file, and
        // copies a valid file entry into memory. Because it launches its own coroutine, callers
        // that fall back to it return before _myChannels changes, and their fallback messages are
        // set before the data arrives.
        viewModelScope.launch {
            try {
                // The same key is used by cacheSubscriptions and by the sign-out removal in init;
                // all three must match.
                val cacheKey = "youtube_subscriptions"

                // 先查内存缓存，再查磁盘缓存
                val cached = cacheManager.mutex.withLock {
                    try {
                        // The safe cast yields null for a missing key or a value of another type,
                        // and either case falls through to the disk read.
                        val memoryEntry = cacheManager.memoryCache[cacheKey] as? CacheManager.CacheEntry<*>
                        if (memoryEntry != null && !memoryEntry.isExpired()) {
                            Log.d("CacheManager", "从内存缓存读取: key=$cacheKey")
                            return@withLock memoryEntry.data
                        }

                        val cacheFile = cacheManager.getCacheFile(cacheKey)
                        if (cacheFile.exists()) {
                            val jsonString = cacheFile.readText()
                            // Decoded with the concrete element type; a decode or read failure is
                            // caught below and returns null, which is treated the same as no
                            // cache.
                            val entry = cacheManager.json.decodeFromString<CacheManager.CacheEntry<List<ChannelSubscription>>>(jsonString)

                            if (!entry.isExpired()) {
                                cacheManager.memoryCache[cacheKey] = entry
                                Log.d("CacheManager", "从磁盘缓存读取: key=$cacheKey")
                                return@withLock entry.data
                            }
                            // Only the file is deleted here; an expired memory entry stays in
                            // memoryCache.
                            cacheFile.delete()
                            Log.d("CacheManager", "缓存已过期并删除: key=$cacheKey")
                        }

                        Log.d("CacheManager", "缓存未找到: key=$cacheKey")
                        null
                    } catch (e: Exception) {
                        Log.e("CacheManager", "读取缓存失败: key=$cacheKey", e)
                        null
                    }
                }

                // Only the List part is checked at run time: a non-list value throws here and is
                // caught by the outer handler, while wrong element types get through.
                @Suppress("UNCHECKED_CAST")
                val subscriptions = cached as List<ChannelSubscription>?
                if (subscriptions != null) {
                    // A cached empty list would also be applied, though the fetch path never
                    // stores an empty one.
                    _myChannels.value = subscriptions
                    // Any non-zero value here keeps the sign-in collector in init from starting an
                    // API fetch.
                    lastYouTubeSyncTime = System.currentTimeMillis() // 设置为当前时间，表示使用永久缓存
                    Log.d("ChannelManagement", "📦 从 CacheManager 加载缓存订阅数据: ${subscriptions.size} 个频道")
                } else {
                    Log.d("ChannelManagement", "⚠️ 没有缓存数据")
                }
            } catch (e: Exception) {
                Log.e("ChannelManagement", "❌ 加载缓存失败", e)
            }
        }
    }

    /**
     * ✅ 使用 CacheManager 缓存用户的YouTube订阅（永久缓存）
     */
    private fun cacheSubscriptions(subscriptions: List<ChannelSubscription>) {
        // Writes the entry to memory first and then to the file while holding the mutex; if
        // encoding or the file write fails, the error is logged and the new memory entry stays in
        // place.
        viewModelScope.launch {
            try {
                val cacheKey = "youtube_subscriptions"

                cacheManager.mutex.withLock {
                    try {
                        // 永久缓存：设置一个很远的过期时间（Long.MAX_VALUE）
                        // 相加溢出时取 Long.MAX_VALUE
                        val now = System.currentTimeMillis()
                        // With the duration at Long.MAX_VALUE this check is true for any positive
                        // now, so expiryTime is always Long.MAX_VALUE: for example, now = 1000
                        // gives Long.MAX_VALUE - 1000, which is less than the duration, so the
                        // first branch is taken instead of adding and wrapping to a negative
                        // number.
                        val expiryTime = if (YOUTUBE_CACHE_DURATION > Long.MAX_VALUE - now) {
                            Long.MAX_VALUE
                        } else {
                            now + YOUTUBE_CACHE_DURATION
                        }

                        val entry = CacheManager.CacheEntry(subscriptions, expiryTime)

                        // 保存到内存缓存
                        cacheManager.memoryCache[cacheKey] = entry

                        // 保存到文件缓存
                        val jsonString = cacheManager.json.encodeToString(entry)
                        val cacheFile = cacheManager.getCacheFile(cacheKey)
                        // writeText replaces the whole file, so only the latest list is kept on
                        // disk.
                        cacheFile.writeText(jsonString)

                        Log.d("CacheManager", "缓存已保存: key=$cacheKey, 过期时间=$expiryTime")
                    } catch (e: Exception) {
                        Log.e("CacheManager", "保存缓存失败: key=$cacheKey", e)
                    }
                }

                // Logged even when the save failed, because that failure is caught inside the
                // lock.
                Log.d("ChannelManagement", "💾 缓存 ${subscriptions.size} 个订阅到 CacheManager（永久缓存）")
            } catch (e: Exception) {
                Log.e("ChannelManagement", "❌ 缓存失败", e)
            }
        }
    }
}
