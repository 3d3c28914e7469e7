package com.galridor.android.data.api

import com.galridor.android.data.model.AddWordToAnkiRequest
import com.galridor.android.data.model.AddWordToAnkiResponse
import com.galridor.android.data.model.AnkiCard
import com.galridor.android.data.model.AnkiCardsResponse
import com.galridor.android.data.model.AnkiReviewRequest
import com.galridor.android.data.model.AnkiReviewResponse
import com.galridor.android.data.model.AnkiSettings
import com.galridor.android.data.model.AnkiStatsResponse
import com.galridor.android.data.model.NextStatesResponse
import com.galridor.android.data.model.TodayCardsResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Anki 复习系统 API 接口
 */
interface AnkiApiService {

    /**
     * 获取今日待复习卡片
     */
    @GET("anki/cards/today/")
    suspend fun getTodayCards(
        @Header("Authorization") token: String,
        @Query("card_type") cardType: String? = null
    ): Response<TodayCardsResponse>

    /**
     * 获取所有卡片
     */
    @GET("anki/cards/")
    suspend fun getAllCards(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int = 50
    ): Response<AnkiCardsResponse>


    /**
     * 获取随机卡片
     */
    @GET("anki/cards/random_card/")
    suspend fun getRandomCard(
        @Header("Authorization") token: String
    ): Response<AnkiCard>

    /**
     * 添加单词到Anki系统
     */
    @POST("anki/add-word/")
    suspend fun addWordToAnki(
        @Header("Authorization") token: String,
        @Body request: AddWordToAnkiRequest
    ): Response<AddWordToAnkiResponse>

    /**
     * 提交单词复习结果
     */
    @POST("anki/review/")
    suspend fun submitReview(
        @Header("Authorization") token: String,
        @Body request: AnkiReviewRequest
    ): Response<AnkiReviewResponse>

    /**
     * 获取复习统计数据
     */
    @GET("anki/stats/")
    suspend fun getStats(
        @Header("Authorization") token: String
    ): Response<AnkiStatsResponse>

    /**
     * 获取复习设置
     */
    @GET("anki/settings/")
    suspend fun getSettings(
        @Header("Authorization") token: String
    ): Response<AnkiSettings>

    /**
     * 更新复习设置
     */
    @PUT("anki/settings/{id}/")
    suspend fun updateSettings(
        @Header("Authorization") token: String,
        @Path("id") settingsId: Int,
        @Body settings: AnkiSettings
    ): Response<AnkiSettings>

    /**
     * 暂停/恢复卡片
     */
    @POST("anki/cards/{id}/suspend/")
    suspend fun toggleSuspend(
        @Header("Authorization") token: String,
        @Path("id") cardId: Int
    ): Response<Unit>

    /**
     * 获取卡片所有可能状态的下一次复习时间
     */
    @GET("anki/cards/{id}/next-states/")
    suspend fun getNextStates(
        @Header("Authorization") token: String,
        @Path("id") cardId: Int
    ): Response<NextStatesResponse>
}
