/*
 * Holds one subscribed channel as decoded from JSON. Each snake_case key carries both a Gson and a
 * kotlinx.serialization name annotation, so either library maps it to the same property. toChannel
 * then narrows the record to the app's Channel model.
 */
package com.galridor.android.data.api

import com.galridor.android.data.model.Channel
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * subscriberCount and formattedSubscriberCount are the only nullable fields, and no field has a
 * default, so kotlinx.serialization fails when any other key is missing.
 */
@Serializable
data class ChannelSubscription(
    val id: String,
    @SerializedName("channel_id")
    @SerialName("channel_id")
    val channelId: String,
    val title: String,
    val description: String,
    val category: String,
    @SerializedName("category_display")
    @SerialName("category_display")
    val categoryDisplay: String,
    val platform: String,
    @SerializedName("thumbnail_url")
    @SerialName("thumbnail_url")
    val thumbnailUrl: String,
    @SerializedName("subscriber_count")
    @SerialName("subscriber_count")
    val subscriberCount: Int?,
    @SerializedName("formatted_subscriber_count")
    @SerialName("formatted_subscriber_count")
    val formattedSubscriberCount: String?,
    @SerializedName("subscribed_at")
    @SerialName("subscribed_at")
    val subscribedAt: String,
    @SerializedName("notification_enabled")
    @SerialName("notification_enabled")
    val notificationEnabled: Boolean,
    val priority: Int
) {
    /**
     * Channel.id comes from channelId, not id; category, platform, priority and the subscription
     * fields are dropped.
     */
    fun toChannel(): Channel {
        // Channel receives the display string formattedSubscriberCount rather than the numeric
        // subscriberCount.
        return Channel(
            id = channelId,
            name = title,
            thumbnailUrl = thumbnailUrl,
            description = description,
            subscriberCount = formattedSubscriberCount
        )
    }
}
