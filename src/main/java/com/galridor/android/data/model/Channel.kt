/*
 * Holds a channel's display data; every field has a default, so Channel() is valid.
 */
package com.galridor.android.data.model

data class Channel(
    val id: String = "",
    val name: String = "",
    val thumbnailUrl: String = "",
    val description: String = "",
    val subscriberCount: String? = null,
    val videoCount: Int? = null
)
