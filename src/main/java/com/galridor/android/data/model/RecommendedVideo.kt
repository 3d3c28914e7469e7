/*
 * Holds one recommended video from a JSON response, readable by both Gson and
 * kotlinx.serialization because each snake_case key is mapped in both annotation sets. Every field
 * has a default, so missing keys deserialize without error. The one method turns publishedAt into
 * a Chinese relative-time label.
 */
package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 推荐视频数据模型
@Serializable
data class RecommendedVideo(
    val id: String? = null,
    @SerializedName("video_id")
    @SerialName("video_id")
    val videoId: String? = null,
    val platform: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerializedName("channel_id")
    @SerialName("channel_id")
    val channelId: String? = null,
    @SerializedName("channel_name")
    @SerialName("channel_name")
    val channelName: String? = null,
    @SerializedName("channel_thumbnail")
    @SerialName("channel_thumbnail")
    val channelThumbnail: String? = null,
    val duration: String? = null, // 视频时长
    @SerializedName("thumbnail_url")
    @SerialName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerializedName("view_count")
    @SerialName("view_count")
    val viewCount: String? = null,
    @SerializedName("formatted_view_count")
    @SerialName("formatted_view_count")
    val formattedViewCount: String? = null,
    @SerializedName("published_at")
    @SerialName("published_at")
    val publishedAt: String? = null,
    @SerializedName("published_time")
    @SerialName("published_time")
    val publishedTime: String? = null,
    @SerializedName("video_url")
    @SerialName("video_url")
    val videoUrl: String? = null,
    val category: String? = null,
    val tags: List<String>? = null,
    @SerializedName("is_featured")
    @SerialName("is_featured")
    val isFeatured: Boolean = false,
    @SerializedName("created_at")
    @SerialName("created_at")
    val createdAt: String? = null
) {
    // 计算相对时间显示
    fun getPublishedTimeAgo(): String {
        // Without a timestamp there is nothing to measure, so the unknown-time label is returned.
        if (publishedAt == null) return "未知时间"
        
        // Any parse or arithmetic exception falls back to the same unknown-time label.
        return try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            // Cutting at "Z" or "+" drops the zone suffix and reads the rest as UTC, so
            // "T08:30:00+08:00" is read as T08:30:00 UTC. Trailing fractional seconds are ignored
            // because parse reads only a prefix.
            val pubDate = formatter.parse(publishedAt.substringBefore("Z").substringBefore("+"))
            
            if (pubDate == null) return "未知时间"
            
            val now = Date()
            // A future timestamp gives a negative difference, which matches none of the positive
            // branches and yields the just-now label.
            val diffInSeconds = (now.time - pubDate.time) / 1000
            val days = (diffInSeconds / 86400).toInt()
            val weeks = days / 7
            val months = days / 30
            val years = days / 365
            
            // Units are tested largest first: 400 days gives 1 year, 45 days gives 1 month and 10
            // days gives 1 week. Because months use 30 days, 360 days gives 12 months.
            when {
                years > 0 -> "${years}年前"
                months > 0 -> "${months}个月前"
                weeks > 0 -> "${weeks}周前"
                days > 0 -> "${days}天前"
                else -> {
                    // Under one day, 5400 seconds gives 1 hour, and 90 seconds gives 1 minute.
                    val hours = (diffInSeconds / 3600).toInt()
                    if (hours > 0) "${hours}小时前"
                    else {
                        val minutes = (diffInSeconds / 60).toInt()
                        if (minutes > 0) "${minutes}分钟前"
                        else "刚刚"
                    }
                }
            }
        } catch (e: Exception) {
            "未知时间"
        }
    }
}
