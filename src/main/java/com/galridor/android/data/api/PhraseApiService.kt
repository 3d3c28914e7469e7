package com.galridor.android.data.api

import com.galridor.android.data.model.PhraseDetailResponse
import com.galridor.android.data.model.PhraseListResponse
import com.galridor.android.data.model.TogglePhraseFavoriteResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each call takes the Authorization header value exactly as the caller passes it. Every result is
 * wrapped in Response, so an HTTP error does not throw and callers must check isSuccessful before
 * reading the body. The toggle endpoints flip state on the server, so sending one twice undoes it.
 * Phrase IDs and phrase-extraction IDs are separate and cannot be swapped. The paths are relative,
 * so the base URL needs a trailing slash.
 */
interface PhraseApiService {
    
    /**
     * Get the authenticated user's phrases, optionally only favorites
     */
    @GET("user-phrases/")
    suspend fun getUserPhrases(
        @Header("Authorization") token: String,
        @Query("favorites_only") favoritesOnly: Boolean = false
    ): Response<PhraseListResponse>
    
    /**
     * Delete a phrase
     */
    @DELETE("user-phrases/{phraseId}/")
    suspend fun deletePhrase(
        @Header("Authorization") token: String,
        @Path("phraseId") phraseId: Int
    ): Response<Unit>
    
    /**
     * Delete a phrase by text (for removing by phrase content)
     */
    @POST("user-phrases/delete-by-text/")
    suspend fun deletePhraseByText(
        @Header("Authorization") token: String,
        @Body request: DeletePhraseByTextRequest
    ): Response<DeletePhraseResponse>
    
    /**
     * Check favorite status of a phrase extraction
     */
    @GET("phrase-extractions/{phraseExtractionId}/favorite-status/")
    suspend fun checkPhraseExtractionFavorite(
        @Header("Authorization") token: String,
        @Path("phraseExtractionId") phraseExtractionId: Int
    ): Response<FavoriteStatusResponse>
    
    /**
     * Toggle favorite for a phrase extraction
     */
    @POST("phrase-extractions/{phraseExtractionId}/toggle-favorite/")
    suspend fun togglePhraseExtractionFavorite(
        @Header("Authorization") token: String,
        @Path("phraseExtractionId") phraseExtractionId: Int
    ): Response<FavoriteResponse>
    
    /**
     * Add a custom phrase to user's list
     */
    @POST("phrases/add-custom/")
    suspend fun addCustomPhrase(
        @Header("Authorization") token: String,
        @Body request: AddCustomPhraseRequest
    ): Response<AddCustomPhraseResponse>
    
    /**
     * Get detailed information for a specific phrase by ID
     */
    @GET("user-phrases/{phraseId}/")
    suspend fun getPhraseDetail(
        @Header("Authorization") token: String,
        @Path("phraseId") phraseId: Int
    ): Response<PhraseDetailResponse>
    
    /**
     * Toggle favorite status for a phrase
     */
    @POST("user-phrases/{phraseId}/toggle-favorite/")
    suspend fun toggleFavorite(
        @Header("Authorization") token: String,
        @Path("phraseId") phraseId: Int
    ): Response<TogglePhraseFavoriteResponse>
    
    /**
     * Add phrase from grammar analysis result
     */
    @POST("phrases/add-from-grammar/")
    suspend fun addPhraseFromGrammar(
        @Header("Authorization") token: String,
        @Body request: AddPhraseFromGrammarRequest
    ): Response<AddPhraseResponse>
}
