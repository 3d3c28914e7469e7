/*
 * Fetches the signed-in user's YouTube subscriptions and turns them into ChannelSubscription
 * objects. fetchAllSubscriptions walks the result pages through fetchSubscriptionsPage. For each
 * page, that method reads the subscriptions endpoint with a bearer token, parses each snippet, and
 * then makes one fetchChannelDetails call to get statistics for all of that page's channels. Every
 * network call runs on Dispatchers.IO through one shared OkHttpClient with 30-second timeouts.
 * Subscription errors come back as Result.failure, but a failed details call becomes an empty map,
 * so the page still succeeds without counts.
 */
package com.galridor.android.data.api

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * YouTube API 服务类
 */
class YouTubeApiService {
    
    // YouTube Data API v3 基础URL
    private val baseURL = System.getProperty("galridor.youtubeApiUrl") ?: "https://www.googleapis.com/youtube/v3"
    
    // YouTube API密钥
    private val apiKey = "YOUR_YOUTUBE_API_KEY"
    
    // HTTP 客户端
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    
    /**
     * TAG is used only as the Log tag for every message in this class.
     */
    companion object {
        private const val TAG = "YouTubeApiService"
    }
    
    /**
     * 获取YouTube订阅列表（分页获取）
     */
    suspend fun fetchAllSubscriptions(accessToken: String): Result<List<ChannelSubscription>> = withContext(Dispatchers.IO) {
        // fetchSubscriptionsPage already catches its own errors, so this catch only handles
        // failures that escape the loop itself.
        try {
            Log.d(TAG, "🎬 开始获取YouTube订阅列表")

            val allSubscriptions = mutableListOf<ChannelSubscription>()
            var nextPageToken: String? = null
            var currentPage = 0
            // Each page requests at most 50 items, so the cap allows about 500 subscriptions. Any
            // later pages are dropped without notice, and the call still returns success.
            val maxPages = 10  // 最多获取10页

            // A do-while loop ensures the first request is sent with a null token, before any
            // nextPageToken is known.
            do {
                currentPage++
                Log.d(TAG, "📄 正在获取第 $currentPage 页...")

                val result = fetchSubscriptionsPage(
                    accessToken = accessToken,
                    pageToken = nextPageToken
                )

                // On success, the page's items are added in API order, and the returned token
                // decides whether the loop goes on.
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    allSubscriptions.addAll(response.items)
                    nextPageToken = response.nextPageToken

                    Log.d(TAG, "✅ 第 $currentPage 页获取成功: ${response.items.size} 个频道")

                    // 检查是否还有更多页
                    if (nextPageToken != null) {
                        Log.d(TAG, "➡️ 还有更多页，继续获取...")
                    }
                } else {
                    // A failed Result always holds an exception, so this branch always returns.
                    // The whole fetch is abandoned, and pages already collected are discarded.
                    result.exceptionOrNull()?.let { error ->
                        Log.e(TAG, "❌ 第 $currentPage 页获取失败: ${error.message}")
                        return@withContext Result.failure(error)
                    }
                }

            } while (nextPageToken != null && currentPage < maxPages)

            Log.d(TAG, "🎉 YouTube订阅获取完成: 共 ${allSubscriptions.size} 个频道，分 $currentPage 页")
            Result.success(allSubscriptions)

        } catch (e: Exception) {
            Log.e(TAG, "❌ 获取YouTube订阅失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 获取单页YouTube订阅数据
     */
    private suspend fun fetchSubscriptionsPage(
        accessToken: String,
        pageToken: String?
    ): Result<YouTubeSubscriptionsResponse> = withContext(Dispatchers.IO) {
        try {
            // 构建请求URL
            var urlStr = "$baseURL/subscriptions?part=snippet&mine=true&maxResults=50&order=alphabetical"
            // The token is added only on later pages. The first request has no pageToken
            // parameter.
            if (pageToken != null) {
                urlStr += "&pageToken=$pageToken"
            }
            
            val request = Request.Builder()
                .url(urlStr)
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
            
            // execute() blocks the thread. That is acceptable because this code runs inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            
            if (!response.isSuccessful) {
                // The error body is only logged. The returned exception carries just the HTTP
                // status code.
                val errorBody = response.body?.string() ?: "Unknown error"
                Log.e(TAG, "订阅列表API请求失败: ${response.code} - $errorBody")
                return@withContext Result.failure(Exception("YouTube API错误: ${response.code}"))
            }
            
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            
            // 解析响应数据
            val items = json.optJSONArray("items")
            // With a null fallback, a missing nextPageToken becomes null, which ends the paging
            // loop in fetchAllSubscriptions.
            val nextPageToken = json.optString("nextPageToken", null)
            
            // A page with no items still passes its token upward, so paging can continue past an
            // empty page.
            if (items == null || items.length() == 0) {
                return@withContext Result.success(
                    YouTubeSubscriptionsResponse(
                        items = emptyList(),
                        nextPageToken = nextPageToken
                    )
                )
            }
            
            // 获取频道ID列表用于获取详细信息
            val channelIds = mutableListOf<String>()
            // channelIds keeps the API order for the output, and the map keeps each channel's
            // snippet fields for the merge with details.
            val channelInfoMap = mutableMapOf<String, Triple<String, String, String>>() // channelId -> (title, description, thumbnailUrl)
            
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                // getJSONObject and getString throw if snippet, resourceId, channelId or title is
                // missing. That sends the whole page to the catch block as a failure.
                val snippet = item.getJSONObject("snippet")
                val resourceId = snippet.getJSONObject("resourceId")
                val channelId = resourceId.getString("channelId")
                
                val title = snippet.getString("title")
                val description = snippet.optString("description", "")
                
                // 获取缩略图URL
                var thumbnailUrl = ""
                val thumbnails = snippet.optJSONObject("thumbnails")
                if (thumbnails != null) {
                    val high = thumbnails.optJSONObject("high")
                    val medium = thumbnails.optJSONObject("medium")
                    val defaultThumbnail = thumbnails.optJSONObject("default")
                    
                    // optString("url") returns an empty string, not null, when the key is absent.
                    // So the chain falls back to medium or default only when the whole high object
                    // is missing.
                    thumbnailUrl = high?.optString("url") 
                        ?: medium?.optString("url") 
                        ?: defaultThumbnail?.optString("url") 
                        ?: ""
                }
                
                channelIds.add(channelId)
                channelInfoMap[channelId] = Triple(title, description, thumbnailUrl)
            }
            
            // 尝试获取频道详细信息（视频数、订阅者数等）
            val channelDetails = fetchChannelDetails(channelIds)
            
            // 构建订阅数据
            val subscriptionItems = mutableListOf<ChannelSubscription>()
            // Output follows channelIds order. A channelId without a map entry is skipped rather
            // than producing a partial record.
            channelIds.forEach { channelId ->
                val (title, description, thumbnailUrl) = channelInfoMap[channelId] ?: return@forEach
                // details is null when the channel is missing from the statistics response or when
                // fetchChannelDetails returned an empty map. The subscriber fields are then null.
                val details = channelDetails[channelId]
                
                // The merge uses fixed values for category, platform, subscribedAt,
                // notificationEnabled and priority. Only the snippet fields and statistics vary
                // per channel.
                subscriptionItems.add(
                    ChannelSubscription(
                        id = channelId,
                        channelId = channelId,
                        title = title,
                        description = description,
                        category = "youtube",
                        categoryDisplay = "YouTube",
                        platform = "youtube",
                        thumbnailUrl = thumbnailUrl,
                        subscriberCount = details?.subscriberCount?.toLongOrNull()?.toInt(),
                        formattedSubscriberCount = details?.formattedSubscriberCount,  // 使用格式化后的值
                        subscribedAt = "",
                        notificationEnabled = false,
                        priority = 0
                    )
                )
            }
            
            Result.success(
                YouTubeSubscriptionsResponse(
                    items = subscriptionItems,
                    nextPageToken = nextPageToken
                )
            )
            
        } catch (e: Exception) {
            Log.e(TAG, "获取订阅数据失败", e)
            Result.failure(e)
        }
    }
    
    /**
     * 获取频道详细信息
     */
    private suspend fun fetchChannelDetails(channelIds: List<String>): Map<String, ChannelDetail> = withContext(Dispatchers.IO) {
        try {
            // An empty list returns at once, without any request being made.
            if (channelIds.isEmpty()) return@withContext emptyMap()
            
            // 获取频道详细信息
            val channelIdsStr = channelIds.joinToString(",")
            // All of a page's IDs, up to 50, are joined into one request. This call authenticates
            // with apiKey instead of the bearer token.
            val urlStr = "$baseURL/channels?part=statistics&id=$channelIdsStr&key=$apiKey"
            
            val request = Request.Builder()
                .url(urlStr)
                .get()
                .build()
            
            val response = client.newCall(request).execute()
            
            // The response is closed before returning so the connection is released. On the
            // success path, reading body.string() consumes the body instead.
            if (!response.isSuccessful) {
                Log.w(TAG, "⚠️ 获取频道详情失败: ${response.code}")
                response.close()
                return@withContext emptyMap()
            }
            
            val responseBody = response.body?.string() ?: ""
            val json = JSONObject(responseBody)
            val items = json.optJSONArray("items")
            
            val result = mutableMapOf<String, ChannelDetail>()
            
            if (items != null) {
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    val channelId = item.getString("id")
                    
                    val statistics = item.getJSONObject("statistics")
                    // When statistics has no subscriberCount, it defaults to "0", which formats as
                    // "0".
                    val subscriberCount = statistics.optString("subscriberCount", "0")
                    val videoCount = statistics.optString("videoCount", "0")
                    
                    // 格式化订阅者数量（如 1234567 -> 1.2M）
                    val formattedSubscriberCount = formatSubscriberCount(subscriberCount)
                    
                    result[channelId] = ChannelDetail(
                        id = channelId,
                        subscriberCount = subscriberCount,
                        formattedSubscriberCount = formattedSubscriberCount,
                        videoCount = videoCount.toIntOrNull() ?: 0
                    )
                }
            }
            
            Log.d(TAG, "✅ 获取频道详情成功: ${result.size} 个频道")
            result
            
        } catch (e: Exception) {
            Log.e(TAG, "⚠️ 获取频道详情异常", e)
            emptyMap()
        }
    }
    
    /**
     * 格式化订阅者数量
     */
    private fun formatSubscriberCount(count: String): String {
        // A non-numeric input is returned unchanged instead of throwing.
        val num = count.toLongOrNull() ?: return count
        return when {
            // For example, 1234567 gives 1.234567 and prints "1.2M", and 999999 gives 999.999,
            // which rounds to "1000.0K". String.format uses the default locale, so the decimal
            // mark can differ.
            num >= 1_000_000 -> String.format("%.1fM", num / 1_000_000.0)
            num >= 1_000 -> String.format("%.1fK", num / 1_000.0)
            else -> num.toString()
        }
    }
}
