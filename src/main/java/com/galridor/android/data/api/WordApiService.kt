/*
 * Declares the Retrofit endpoints for the user's word list, word lookup, definitions, word
 * references and favorite toggling. Every call is a suspend function that takes the Authorization
 * header from the caller and returns the raw Response for status checking. Plain values go out as
 * query or form fields, and the definition request goes out as a body through the configured
 * converter.
 */
package com.galridor.android.data.api

import com.galridor.android.data.model.ToggleFavoriteResponse
import com.galridor.android.data.model.WordListResponse
import com.galridor.android.data.model.WordLookupResponse
import com.galridor.android.data.model.WordReferencesResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 单词相关 API 接口
 */
interface WordApiService {

    /**
     * Callers that omit favoritesOnly send favorites_only=false, which the server receives as the
     * literal string.
     */
    @GET("user-words/")
    suspend fun getUserWords(
        @Header("Authorization") token: String,
        @Query("favorites_only") favoritesOnly: Boolean = false
    ): Response<WordListResponse>

    /**
     * Retrofit URL-encodes the word, so spaces or punctuation in a phrase are safe to pass.
     */
    @GET("lookup-word/")
    suspend fun getWordDetail(
        @Header("Authorization") token: String,
        @Query("word") word: String
    ): Response<WordLookupResponse>

    @POST("deja-definition/")
    suspend fun getDejaDefinition(
        @Header("Authorization") token: String,
        @Body request: DejaDefinitionRequest
    ): Response<DejaDefinitionResponse>

    /**
     * 获取单词提及列表
     * GET /word-references/?word_text={word}
     */
    @GET("word-references/")
    suspend fun getWordReferences(
        @Header("Authorization") token: String,
        @Query("word_text") word: String
    ): Response<WordReferencesResponse>

    /**
     * 切换单词收藏状态
     * POST /web/toggle-favorite/
     */
    @FormUrlEncoded
    @POST("web/toggle-favorite/")
    suspend fun toggleFavorite(
        @Header("Authorization") token: String,
        @Field("word") wordText: String,
        @Field("action") action: String
    ): Response<ToggleFavoriteResponse>
}
