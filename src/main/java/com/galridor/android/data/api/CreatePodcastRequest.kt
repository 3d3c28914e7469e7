/*
 * Fields for creating a podcast: author, description and image may be null, and category defaults
 * to education.
 */
package com.galridor.android.data.api

data class CreatePodcastRequest(
    val name: String,
    val author: String?,
    val description: String?,
    val image_url: String?,
    val taddy_series_uuid: String,
    val category: String = "education"
)
