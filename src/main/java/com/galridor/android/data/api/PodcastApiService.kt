package com.galridor.android.data.api

import com.galridor.android.data.model.PodcastEpisodesResponse
import com.galridor.android.data.model.PodcastRecommendationsResponse
import com.galridor.android.data.model.PodcastSubscriptionsResponse
import com.galridor.android.data.model.ToggleSubscriptionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Podcast 相关的 API 接口
 */
interface PodcastApiService {
    
    /**
     * 获取 Podcast 列表（未登录用户）
     */
    @GET("podcast/recommendations/")
    suspend fun getPodcastRecommendations(): Response<PodcastRecommendationsResponse>
    
    /**
     * 获取用户的 Podcast 订阅列表（已登录用户）
     */
    @GET("podcast/subscriptions/")
    suspend fun getUserSubscriptions(
        @Header("Authorization") token: String
    ): Response<PodcastSubscriptionsResponse>
    
    /**
     * 获取 Episode 列表（可选登录）
     */
    @GET("podcast/episode-recommendations/")
    suspend fun getEpisodeRecommendations(
        @Header("Authorization") token: String? = null
    ): Response<PodcastEpisodesResponse>
    
    /**
     * 刷新已订阅的 episodes
     */
    @POST("podcast/subscribed-episodes/refresh/")
    suspend fun refreshSubscribedEpisodes(
        @Header("Authorization") token: String
    ): Response<PodcastEpisodesResponse>
    
    /**
     * 切换 Podcast 订阅
     */
    @POST("podcast/subscriptions/toggle/")
    suspend fun togglePodcastSubscription(
        @Header("Authorization") token: String,
        @Body request: Map<String, String>
    ): Response<ToggleSubscriptionResponse>
    
    /**
     * 创建或获取 Podcast Recommendation
     */
    @POST("podcast/add-from-search-user/")
    suspend fun createPodcastRecommendation(
        @Header("Authorization") token: String,
        @Body request: CreatePodcastRequest
    ): Response<CreatePodcastResponse>
}
