/*
 * Declares the YouTube138 GET endpoints for channel videos, channel details and search, resolved
 * against the base URL set in RapidApiConfig.
 */
package com.galridor.android.data.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * RapidAPI Service for YouTube138 API
 */
interface RapidApiService {
    /**
     * Callers that pass only the id get the latest videos in English for the US.
     */
    @GET("channel/videos/")
    suspend fun fetchChannelVideos(
        @Query("id") channelId: String,
        @Query("filter") filter: String = "videos_latest",
        @Query("hl") language: String = "en",
        @Query("gl") country: String = "US"
    ): Response<YouTube138Response>

    @GET("channel/details/")
    suspend fun fetchChannelInfo(
        @Query("id") channelId: String,
        @Query("hl") language: String = "en",
        @Query("gl") country: String = "US"
    ): Response<YouTube138ChannelDetailsResponse>

    /**
     * Retrofit URL-encodes the query text.
     */
    @GET("search/")
    suspend fun searchYouTubeVideos(
        @Query("q") query: String,
        @Query("hl") language: String = "en",
        @Query("gl") country: String = "US"
    ): Response<YouTube138SearchResponse>
}
