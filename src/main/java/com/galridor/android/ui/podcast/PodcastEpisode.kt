/*
 * Holds one podcast episode's details; only uuid and name are non-null.
 */
package com.galridor.android.ui.podcast

data class PodcastEpisode(
    val uuid: String,
    val name: String,
    val description: String?,
    val datePublished: Long?,
    val duration: Int?,
    val audioUrl: String?,
    val imageUrl: String?
)
