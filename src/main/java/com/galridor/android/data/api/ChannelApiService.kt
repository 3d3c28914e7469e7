package com.galridor.android.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 频道相关API接口
 */
interface ChannelApiService {

    /**
     * 获取预设频道列表（无需认证）
     */
    @GET("channels/")
    suspend fun getPresetChannels(): Response<PresetChannelsResponse>

    /**
     * 获取用户的频道订阅列表
     */
    @GET("user/subscriptions/")
    suspend fun getUserSubscriptions(
        @Header("Authorization") token: String
    ): Response<ChannelSubscriptionsResponse>

    /**
     * 订阅/取消订阅频道
     */
    @POST("user/subscriptions/toggle/")
    @Headers("Content-Type: application/json")
    suspend fun toggleChannelSubscription(
        @Header("Authorization") token: String,
        @Body request: ToggleSubscriptionRequest
    ): Response<ToggleSubscriptionResponse>
}
