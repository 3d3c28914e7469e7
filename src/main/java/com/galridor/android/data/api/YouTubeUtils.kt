/*
 * Formats numeric YouTube metadata into short display strings: durations in seconds become m:ss or
 * h:mm:ss, and view and subscriber counts are scaled to one decimal with a K, M or B suffix.
 */
package com.galridor.android.data.api

/**
 * YouTube 工具函数
 */
object YouTubeUtils {
    /**
     * 格式化时长（秒 -> 可读格式）
     */
    fun formatDuration(seconds: Int?): String {
        if (seconds == null) return "0:00"
        val mins = seconds / 60
        val secs = seconds % 60
        // Hours appear only from 60 minutes on; 3725 seconds gives mins 62 and secs 5, so hours 1
        // and 2 remaining minutes, printed as 1:02:05.
        return if (mins >= 60) {
            val hours = mins / 60
            val remainingMins = mins % 60
            String.format("%d:%02d:%02d", hours, remainingMins, secs)
        } else {
            String.format("%d:%02d", mins, secs)
        }
    }

    /**
     * 格式化观看次数
     */
    fun formatViewCount(views: Long?): String {
        if (views == null) return "0"
        return when {
            views >= 1_000_000_000 -> String.format("%.1fB", views / 1_000_000_000.0)
            views >= 1_000_000 -> String.format("%.1fM", views / 1_000_000.0)
            views >= 1_000 -> String.format("%.1fK", views / 1_000.0)
            else -> views.toString()
        }
    }

    /**
     * 格式化订阅数
     */
    fun formatSubscriberCount(subCount: Long?): String {
        // Zero and negative counts are shown as unknown, unlike view counts, where zero prints as
        // 0.
        if (subCount == null || subCount <= 0) return "未知"
        return when {
            subCount >= 1_000_000 -> String.format("%.1fM", subCount / 1_000_000.0)
            subCount >= 1_000 -> String.format("%.1fK", subCount / 1_000.0)
            else -> subCount.toString()
        }
    }
}
