/*
 * Queries a GraphQL podcast API over HTTP in two ways: searching series by a term, and fetching a
 * series' latest episodes by its uuid. Both calls build a query string and wrap it in a JSON body
 * under "query". Each POSTs it with the user id and key headers through one shared OkHttp client,
 * then maps the returned JSON arrays into model objects. Each call does its blocking work on the
 * IO dispatcher and logs each stage. On failure it logs and rethrows, so callers get either a
 * list, possibly empty, or an exception.
 */
package com.galridor.android.services

import android.util.Log
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.ui.podcast.PodcastEpisode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Taddy Podcast API 服务
 */
object TaddyPodcastService {

    /**
     * The endpoint is read once, when the object initializes; the galridor.taddyUrl system
     * property overrides the default, so setting that property later has no effect.
     */
    private val TADDY_API_URL = System.getProperty("galridor.taddyUrl") ?: "https://api.taddy.org"
    /**
     * Sent as the X-USER-ID and X-API-KEY headers on every request from both calls.
     */
    private const val TADDY_USER_ID = "YOUR_TADDY_USER_ID"
    private const val TADDY_APP_KEY = "YOUR_TADDY_API_KEY"

    /**
     * A single client is reused by both calls, so they share its connection pool; connect, read
     * and write may each take up to 30 seconds before the call fails with an exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * 搜索播客
     */
    suspend fun searchPodcastSeries(name: String): List<PodcastSeries> = withContext(Dispatchers.IO) {
        try {
            // JSONObject.quote turns the term into a quoted string literal, so a name like a"b is
            // inserted as "a\"b" and cannot end the literal early; the query asks for at most 25
            // series sorted by popularity.
            Log.d("TaddyService", "🔍 开始搜索播客: $name")

            // 搜索词作为转义后的字符串字面量插入查询
            val graphqlQuery = """
                query {
                  search(term:${JSONObject.quote(name)}, filterForTypes:PODCASTSERIES, limitPerPage:25, sortBy:POPULARITY){
                    searchId
                    podcastSeries {
                      uuid
                      name
                      authorName
                      imageUrl
                      description
                      totalEpisodesCount
                    }
                  }
                }
            """.trimIndent()

            Log.d("TaddyService", "📝 GraphQL查询: $graphqlQuery")

            // The query text, newlines included, is escaped a second time as the value of the JSON
            // field "query".
            val jsonBody = JSONObject().apply {
                put("query", graphqlQuery)
            }.toString()

            val requestBody = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())

            val request = Request.Builder()
                .url(TADDY_API_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-USER-ID", TADDY_USER_ID)
                .addHeader("X-API-KEY", TADDY_APP_KEY)
                .post(requestBody)
                .build()

            Log.d("TaddyService", "🌐 发送请求到: $TADDY_API_URL")
            // execute() blocks until the reply arrives, which is why the whole function runs
            // inside withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            // The body is read into a string before the status check, so an error reply can still
            // be logged; it can only be read once.
            val responseBody = response.body?.string()

            Log.d("TaddyService", "📡 响应码: ${response.code}")

            // Any status outside 200..299 becomes an exception carrying the code and message, e.g.
            // "搜索失败: HTTP 401 - Unauthorized".
            if (!response.isSuccessful) {
                val error = "搜索失败: HTTP ${response.code} - ${response.message}"
                Log.e("TaddyService", "❌ $error")
                Log.e("TaddyService", "响应内容: $responseBody")
                throw Exception(error)
            }

            if (responseBody == null) {
                throw Exception("响应体为空")
            }

            // 解析响应
            val json = JSONObject(responseBody)
            Log.d("TaddyService", "📦 响应JSON: $json")
            // Each optJSONObject step yields null when its key is missing or not an object, so a
            // reply without data.search.podcastSeries ends in the empty-list branch rather than an
            // exception.
            val searchResults = json
                .optJSONObject("data")
                ?.optJSONObject("search")
                ?.optJSONArray("podcastSeries")

            val podcasts = mutableListOf<PodcastSeries>()

            if (searchResults != null) {
                for (i in 0 until searchResults.length()) {
                    val item = searchResults.getJSONObject(i)
                    // uuid and name are required: getString throws JSONException if either is
                    // missing, which aborts the whole search instead of skipping the item. The
                    // optional strings become null when absent or JSON null, and a missing count
                    // becomes 0.
                    val podcast = PodcastSeries(
                        uuid = item.getString("uuid"),
                        name = item.getString("name"),
                        authorName = if (item.isNull("authorName")) null else item.getString("authorName"),
                        imageUrl = if (item.isNull("imageUrl")) null else item.getString("imageUrl"),
                        description = if (item.isNull("description")) null else item.getString("description"),
                        totalEpisodesCount = item.optInt("totalEpisodesCount", 0)
                    )
                    podcasts.add(podcast)
                    Log.d("TaddyService", "  ✓ ${podcast.name} by ${podcast.authorName}")
                }
            } else {
                Log.w("TaddyService", "⚠️ 未找到podcastSeries数组")
            }

            Log.d("TaddyService", "✅ 搜索成功: 找到 ${podcasts.size} 个播客")
            podcasts

        } catch (e: Exception) {
            Log.e("TaddyService", "❌ 搜索异常: ${e.message}", e)
            // The catch only adds a log line; rethrowing keeps the failure visible to the caller.
            throw e
        }
    }

    /**
     * 获取播客剧集
     */
    suspend fun searchPodcastEpisodes(seriesUuid: String): List<PodcastEpisode> = withContext(Dispatchers.IO) {
        try {
            Log.d("TaddyService", "🔍 获取播客剧集")
            Log.d("TaddyService", "UUID: $seriesUuid")
            Log.d("TaddyService", "UUID长度: ${seriesUuid.length}")

            // UUID 作为转义后的字符串字面量插入查询
            val graphqlQuery = """
                query {
                  getPodcastSeries(uuid:${JSONObject.quote(seriesUuid)}){
                    uuid
                    name
                    episodes(sortOrder: LATEST, limitPerPage: 25){
                      uuid
                      name
                      description(shouldStripHtmlTags: true)
                      datePublished
                      duration
                      audioUrl
                      imageUrl
                    }
                  }
                }
            """.trimIndent()

            Log.d("TaddyService", "📝 GraphQL查询: $graphqlQuery")

            val jsonBody = JSONObject().apply {
                put("query", graphqlQuery)
            }.toString()

            val requestBody = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())

            val request = Request.Builder()
                .url(TADDY_API_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-USER-ID", TADDY_USER_ID)
                .addHeader("X-API-KEY", TADDY_APP_KEY)
                .post(requestBody)
                .build()

            Log.d("TaddyService", "🌐 发送请求到: $TADDY_API_URL")
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()

            Log.d("TaddyService", "📡 响应码: ${response.code}")

            if (!response.isSuccessful) {
                val error = "获取剧集失败: HTTP ${response.code} - ${response.message}"
                Log.e("TaddyService", "❌ $error")
                Log.e("TaddyService", "响应内容: $responseBody")
                Log.e("TaddyService", "查询UUID: $seriesUuid")
                throw Exception(error)
            }

            if (responseBody == null) {
                throw Exception("响应体为空")
            }

            Log.d("TaddyService", "📦 开始解析响应")

            // 解析响应
            val json = JSONObject(responseBody)

            // 检查GraphQL错误
            val errors = json.optJSONArray("errors")
            // GraphQL errors are checked before data is read, and only the first message is
            // reported. For example, errors [{"message":"not found"},…] throws "GraphQL错误: not
            // found", and an entry without a message uses the fallback text.
            if (errors != null && errors.length() > 0) {
                val errorMsg = errors.getJSONObject(0).optString("message", "未知GraphQL错误")
                Log.e("TaddyService", "❌ GraphQL错误: $errorMsg")
                throw Exception("GraphQL错误: $errorMsg")
            }

            // A missing series or episodes field gives null here, and so an empty list.
            val episodes = json
                .optJSONObject("data")
                ?.optJSONObject("getPodcastSeries")
                ?.optJSONArray("episodes")

            val episodeList = mutableListOf<PodcastEpisode>()

            if (episodes != null) {
                for (i in 0 until episodes.length()) {
                    val item = episodes.getJSONObject(i)
                    // datePublished falls back to 0 through optLong, and duration to 0 when
                    // absent; uuid and name are required, as in the series search.
                    val episode = PodcastEpisode(
                        uuid = item.getString("uuid"),
                        name = item.getString("name"),
                        description = if (item.isNull("description")) null else item.getString("description"),
                        datePublished = item.optLong("datePublished"),
                        duration = item.optInt("duration", 0),
                        audioUrl = if (item.isNull("audioUrl")) null else item.getString("audioUrl"),
                        imageUrl = if (item.isNull("imageUrl")) null else item.getString("imageUrl")
                    )
                    episodeList.add(episode)
                    Log.d("TaddyService", "  ✓ ${episode.name}")
                }
            }

            Log.d("TaddyService", "✅ 获取到 ${episodeList.size} 个剧集")
            episodeList

        } catch (e: Exception) {
            Log.e("TaddyService", "❌ 获取剧集异常: ${e.message}", e)
            throw e
        }
    }
}
