/*
 * Holds one podcast; author and image_url may be null.
 */
package com.galridor.android.data.api

data class PodcastData(
    val id: String,
    val name: String,
    val author: String?,
    val image_url: String?
)
