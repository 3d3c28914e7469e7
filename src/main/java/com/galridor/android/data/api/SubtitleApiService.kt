/*
 * Declares the Retrofit endpoints for subtitle work on a video: fetching subtitles and phrases,
 * starting or cancelling generation, translation, phrase extraction, grammar analysis and Bilibili
 * subtitle collection. Each method is a suspend call that takes the full Authorization header
 * value from the caller, so building the token string happens outside this interface. Results are
 * wrapped in Response, so callers inspect status codes and error bodies themselves, and HTTP error
 * statuses do not arrive as exceptions.
 */
package com.galridor.android.data.api

import com.galridor.android.data.repository.BilibiliSubtitleResponse
import com.galridor.android.data.repository.CheckBilibiliVideoResponse
import com.galridor.android.ui.video.subtitle.Subtitle
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SubtitleApiService {

    /**
     * The video id goes in a query parameter here, while the other per-video calls put it in the
     * path, and the body decodes straight into a list of Subtitle.
     */
    @GET("subtitles/")
    suspend fun getVideoSubtitles(
        @Header("Authorization") token: String,
        @Query("video_id") videoId: String
    ): Response<List<Subtitle>>

    @GET("videos/{videoId}/phrases/")
    suspend fun getVideoPhrases(
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String
    ): Response<VideoPhraseResponse>

    /**
     * With a Unit response no body is decoded, so callers learn the outcome only from the status
     * code.
     */
    @POST("videos/{videoId}/cancel-subtitle-generation/")
    suspend fun cancelSubtitleGeneration(
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String
    ): Response<Unit>
    @POST("generate-video-translations/")
    suspend fun generateTranslation(
        @Header("Authorization") token: String,
        @Body request: GenerateTranslationRequest
    ): Response<Unit>    @POST("videos/{videoId}/extract-phrases/")
    suspend fun extractPhrases(
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String
    ): Response<Unit>    @POST("videos/{videoId}/fetch-subtitles-with-mode/")
    /**
     * The path id selects the video and the request object carries everything else the endpoint
     * needs.
     */
    suspend fun generateDejaSubtitles(
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String,
        @Body request: DejaSubtitleRequest
    ): Response<DejaSubtitleResponse>

    
    @POST("rolling-phrase-extraction/")
    suspend fun rollingPhraseExtraction(
        @Header("Authorization") token: String,
        @Body request: RollingPhraseExtractionRequest
    ): Response<RollingPhraseExtractionResponse>

    @POST("rolling-translation/")
    suspend fun rollingTranslation(
        @Header("Authorization") token: String,
        @Body request: RollingTranslationRequest
    ): Response<RollingTranslationResponse>

    @POST("grammar-analysis/")
    suspend fun analyzeGrammar(
        @Header("Authorization") token: String,
        @Body request: GrammarAnalysisRequest
    ): Response<GrammarAnalysisResponse>

    @POST("phrase-extraction-from-sentence/")
    suspend fun extractPhrasesFromSentence(
        @Header("Authorization") token: String,
        @Body request: ExtractPhrasesFromSentenceRequest
    ): Response<ExtractPhrasesFromSentenceResponse>

    @POST("translate-single-subtitle/")
    suspend fun translateSingleSubtitle(
        @Header("Authorization") token: String,
        @Body request: TranslateSingleSubtitleRequest
    ): Response<TranslateSingleSubtitleResponse>

    // Bilibili subtitle collection endpoints
    @GET("bilibili/get-video/{video_identifier}")
    suspend fun checkBilibiliVideo(
        @Header("Authorization") token: String,
        @Path("video_identifier") videoIdentifier: String
    ): Response<CheckBilibiliVideoResponse>

    /**
     * The body is a plain string map, so the caller decides the field names instead of a typed
     * request class.
     */
    @POST("bilibili/fetch-subtitles")
    suspend fun collectBilibiliSubtitles(
        @Header("Authorization") token: String,
        @Body request: Map<String, String>
    ): Response<BilibiliSubtitleResponse>

    /**
     * This call takes bvId in the path, whereas cancelSubtitleGeneration takes videoId.
     */
    @POST("bilibili/{bvId}/cancel-subtitle-collection/")
    suspend fun cancelBilibiliSubtitleCollection(
        @Header("Authorization") token: String,
        @Path("bvId") bvId: String
    ): Response<Unit>
}
