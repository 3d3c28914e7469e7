/*
 * Declares Retrofit calls for adding, listing and deleting a user's sentences. Every call is a
 * suspend function that takes the Authorization header value from the caller and returns Response,
 * so HTTP error statuses come back in that wrapper instead of being thrown.
 */
package com.galridor.android.data.api

import com.galridor.android.data.model.SentenceListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface SentenceApiService {
    
    @POST("add-sentence/")
    suspend fun addSentence(
        @Header("Authorization") token: String,
        @Body request: AddSentenceRequest
    ): Response<AddSentenceResponse>

    @GET("sentences/")
    suspend fun getUserSentences(
        @Header("Authorization") token: String
    ): Response<SentenceListResponse>

    @DELETE("sentences/{sentenceId}/")
    suspend fun deleteSentence(
        @Header("Authorization") token: String,
        @Path("sentenceId") sentenceId: Int
    ): Response<Unit>
}
