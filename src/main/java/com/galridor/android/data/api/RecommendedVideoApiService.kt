/*
 * Declares the paged recommended-videos request, with optional auth and platform filter.
 */
package com.galridor.android.data.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * API service for managing recommended videos
 */
interface RecommendedVideoApiService {
    /**
     * Retrofit omits a null token or platform, so the defaults fetch page 1 with 15 items,
     * unfiltered.
     */
    @GET("recommended-videos/")
    suspend fun getRecommendedVideos(
        @Header("Authorization") token: String? = null,
        @Query("platform") platform: String? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 15
    ): Response<RecommendedVideosResponse>
}
