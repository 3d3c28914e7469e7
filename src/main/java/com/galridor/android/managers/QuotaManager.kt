/*
 * Holds one shared copy of the signed-in user's quota state and exposes it as read-only StateFlows
 * for the quota itself, loading, error text and lifetime member number. Building the instance
 * starts a load on the IO dispatcher, and each later load call does the same. A load reads a token
 * from the supplied function, calls the quota API, normalizes the subscription type, picks the
 * total and used amounts through fallbacks, parses the reset date and publishes the result, or
 * clears the quota and sets an error. Estimates go through a separate request and report back
 * through a callback rather than the flows. Each call launches its own coroutine, so overlapping
 * loads write the flows in whatever order they finish.
 */
package com.galridor.android.managers

import android.util.Log
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.model.QuotaInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 配额管理器（单例）
 * 负责加载和管理用户的配额信息
 */
class QuotaManager private constructor(private val getAccessToken: () -> String?) {

    private val api = ApiConfig.quotaApiService
    /**
     * Network calls and estimate callbacks run on IO threads, not the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val _quotaInfo = MutableStateFlow<QuotaInfo?>(null)
    val quotaInfo: StateFlow<QuotaInfo?> = _quotaInfo.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // 终身会员编号
    private val _lifetimeMemberNumber = MutableStateFlow<String?>(null)
    val lifetimeMemberNumber: StateFlow<String?> = _lifetimeMemberNumber.asStateFlow()

    /**
     * The first getInstance call therefore also starts a request, using the token function passed
     * in that call.
     */
    init {
        loadQuotaInfo()
    }

    /**
     * 加载配额信息
     */
    fun loadQuotaInfo() {
        scope.launch {
            _isLoading.value = true
            // Any earlier quota value stays visible while loading; only the outcome below replaces
            // or clears it.
            _errorMessage.value = null

            try {
                val token = getAccessToken()
                if (!token.isNullOrEmpty()) {
                    // 调用 quota API
                    Log.d(TAG, "开始加载配额信息")

                    val response = api.getQuotaInfo("Token $token")
                    if (response.isSuccessful) {
                        val quotaData = response.body()
                        if (quotaData != null) {
                            // 解析订阅类型
                            val rawSubscriptionType = quotaData.subscriptionType ?: "free"
                            val subscriptionType = normalizeSubscriptionType(rawSubscriptionType)
                            // Any normalized type other than "free" counts as premium, so an
                            // unknown "Trial" becomes "trial" and is treated as premium.
                            val isPremium = subscriptionType != "free"

                            // quotaLimit > quotaInfo.total > 默认值20
                            val totalQuota = quotaData.quotaLimit
                                 ?: quotaData.quotaInfo?.total
                                 ?: 20.0


                            // 解析配额重置日期
                            val quotaResetDate = quotaData.quotaResetDate?.let { dateString ->
                                parseDate(dateString)
                            }

                            // used：quotaUsed > totalSystemApiUsed > 0
                            var quotaUsed = quotaData.quotaUsed ?: quotaData.totalSystemApiUsed ?: 0.0

                            // Example: quotaLimit null and quotaInfo.total 50.0 give total 50.0;
                            // with both null the total is 20.0; quotaUsed null and
                            // totalSystemApiUsed 3.5 give used 3.5.
                            val quotaInfo = QuotaInfo(
                                used = quotaUsed,
                                total = totalQuota,
                                isPremium = isPremium,
                                subscriptionType = subscriptionType,
                                resetDate = quotaResetDate
                            )

                            _quotaInfo.value = quotaInfo
                            // The member number is copied from the response as is, so a missing
                            // field resets it to null.
                            _lifetimeMemberNumber.value = quotaData.lifetimeMemberNumber
                            _errorMessage.value = null

                            Log.d(TAG, "配额信息加载成功: ${quotaInfo.displayUsed}/${quotaInfo.displayTotal}")
                            Log.d(TAG, "订阅类型: $rawSubscriptionType -> $subscriptionType")
                            Log.d(TAG, "终身会员编号: ${quotaData.lifetimeMemberNumber}")
                        } else {
                            _errorMessage.value = "数据为空"
                            Log.e(TAG, "配额信息响应为空")
                        }
                    } else {
                        // A 401 gets its own message asking the user to log in again; other codes
                        // include the number.
                        val errorMsg = if (response.code() == 401) {
                            "认证失败，请重新登录"
                        } else {
                            "获取配额信息失败: ${response.code()}"
                        }
                        _errorMessage.value = errorMsg
                        // Clearing the quota keeps the UI from showing figures that failed to
                        // refresh.
                        _quotaInfo.value = null
                        Log.e(TAG, errorMsg)
                    }
                } else {
                    // With no token no request is made, yet isLoading still switches on and off.
                    _quotaInfo.value = null
                    _errorMessage.value = "未登录"
                }
            } catch (e: Exception) {
                // Network, parsing and body-conversion errors all end here and clear the quota.
                _errorMessage.value = "获取配额信息失败: ${e.message}"
                _quotaInfo.value = null
                Log.e(TAG, "加载配额信息异常", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 刷新配额信息（重新加载）
     */
    fun refreshQuotaInfo() {
        // Identical to loadQuotaInfo; no caching is bypassed or reset.
        loadQuotaInfo()
    }

    /**
     * 预估配额消耗
     */
    fun estimateQuotaConsumption(
        action: String,
        videoId: String,
        callback: (Double?, String?) -> Unit
    ) {
        // The callback receives either an estimate or an error message and runs on an IO thread,
        // so UI work inside it must switch threads.
        scope.launch {
            try {
                val token = getAccessToken()
                if (token.isNullOrEmpty()) {
                    callback(null, "未登录")
                    return@launch
                }

                Log.d(TAG, "预估配额消耗: action=$action, videoId=$videoId")

                val response = api.estimateQuota("Token $token", action, videoId)

                if (response.isSuccessful) {
                    val result = response.body()
                    // A successful body without estimatedQuota yields a callback with both
                    // arguments null.
                    if (result?.success == true) {
                        callback(result.estimatedQuota, null)
                        Log.d(TAG, "预估配额: ${result.estimatedQuota}")
                    } else {
                        // A null body or success false both report the body's error, or a generic
                        // message when none is given.
                        callback(null, result?.error ?: "未知错误")
                        Log.e(TAG, "预估失败: ${result?.error}")
                    }
                } else {
                    callback(null, "网络错误: ${response.code()}")
                    Log.e(TAG, "预估请求失败: ${response.code()}")
                }
            } catch (e: Exception) {
                callback(null, "网络错误: ${e.message}")
                Log.e(TAG, "预估配额异常", e)
            }
        }
    }

    // ==================== 私有辅助方法 ====================

    /**
     * 规范化订阅类型（支持中英文）
     */
    private fun normalizeSubscriptionType(type: String): String {
        // Chinese labels map to the English keys; unmatched strings are lowercased, so "PREMIUM"
        // becomes "premium" and "Gold" becomes "gold".
        return when (type) {
            // 英文版本
            "free" -> "free"
            "premium" -> "premium"
            "ultra" -> "ultra"
            "lifetime_premium" -> "lifetime_premium"
            "lifetime_ultra" -> "lifetime_ultra"
            // 中文版本
            "免费版" -> "free"
            "进阶版" -> "premium"
            "高阶版" -> "ultra"
            "终身进阶版" -> "lifetime_premium"
            "终身高阶版" -> "lifetime_ultra"
            else -> type.lowercase()
        }
    }

    /**
     * 解析日期字符串（支持多种格式）
     */
    private fun parseDate(dateString: String): Date? {
        // Patterns are tried in order and the first successful parse is returned.
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX",  // 带微秒和时区
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",     // 带毫秒和时区
            "yyyy-MM-dd'T'HH:mm:ssXXX",         // 带时区
            "yyyy-MM-dd'T'HH:mm:ss'Z'",         // UTC
            "yyyy-MM-dd HH:mm:ss"
        )

        for (format in formats) {
            try {
                // A new formatter per attempt avoids sharing SimpleDateFormat, which is not
                // thread-safe, across coroutines.
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                // UTC matters for the patterns without an offset, such as the literal 'Z' one and
                // the plain space-separated form.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // S counts milliseconds, so a six-digit fraction is cut to its first three digits.
                return sdf.parse(dateString.replace(Regex("""(\.\d{3})\d+"""), "$1"))
            } catch (e: Exception) {
                // A failed pattern just moves on to the next one.
                continue
            }
        }

        // A date that no pattern accepts yields null, so the quota is still published without a
        // reset date.
        Log.e(TAG, "无法解析日期: $dateString")
        return null
    }

    companion object {
        private const val TAG = "QuotaManager"

        // 单例：双重检查锁定
        @Volatile
        private var instance: QuotaManager? = null

        /**
         * Double-checked locking: only the first call constructs the manager, and the token
         * function given in later calls is ignored.
         */
        fun getInstance(getAccessToken: () -> String?): QuotaManager {
            var localInstance = instance
            if (localInstance == null) {
                synchronized(this) {
                    localInstance = instance
                    if (localInstance == null) {
                        localInstance = QuotaManager(getAccessToken)
                        instance = localInstance
                    }
                }
            }
            // localInstance is non-null here because it was either read as non-null or assigned
            // inside the lock.
            return localInstance!!
        }
    }
}
