/*
 * Holds one page of saved videos together with the server's total count.
 */
package com.galridor.android.data.model

data class VideoListResponse(
    val count: Int,
    val results: List<Video>
)
