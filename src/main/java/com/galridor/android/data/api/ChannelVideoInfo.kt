/*
 * Holds one video's details; duration, view count and publish time stay plain strings.
 */
package com.galridor.android.data.api

data class ChannelVideoInfo(
    val id: String,
    val title: String,
    val description: String,
    val thumbnailURL: String,
    val publishedAt: String,
    val channelTitle: String,
    val duration: String,
    val viewCount: String
)
