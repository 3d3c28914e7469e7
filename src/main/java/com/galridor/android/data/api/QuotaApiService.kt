package com.galridor.android.data.api

import com.galridor.android.data.model.QuotaEstimateResponse
import com.galridor.android.data.model.QuotaResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Quota API Service Interface for Android
 */
interface QuotaApiService {
    /**
     * Get quota information for Android app
     * @param token JWT token for authenticated requests
     * @return QuotaResponse with detailed quota information
     */
    @GET("quota/info/")
    suspend fun getQuotaInfo(
        @Header("Authorization") token: String?
    ): Response<QuotaResponse>

    /**
     * Estimate quota cost for a specific action before performing it
     * @param token JWT token
     * @param action Action type
     * @param videoId Video ID for video-specific actions
     * @return QuotaEstimateResponse with cost and availability information
     */
    @GET("quota/estimate/")
    suspend fun estimateQuota(
        @Header("Authorization") token: String?,
        @Query("action") action: String,
        @Query("video_id") videoId: String?
    ): Response<QuotaEstimateResponse>
}
