/*
 * Declares the Retrofit endpoints for videos, saved sentences and podcast transcription. Each is a
 * suspend call that takes the Authorization header value from the caller and returns the raw
 * Response, so HTTP error codes reach the caller to check rather than being thrown. Paths are
 * relative to the Retrofit base URL, and a video is addressed by its id in the path.
 */
package com.galridor.android.data.api

import com.galridor.android.data.model.Video
import com.galridor.android.data.model.VideoListResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 视频相关 API 接口
 */
interface VideoApiService {

    /**
     * The token string is sent unchanged, so any scheme prefix must already be part of it.
     */
    @GET("videos/")
    suspend fun getVideos(
        @Header("Authorization") token: String
    ): Response<VideoListResponse>

    /**
     * The id here is a String, while deleteVideo takes an Int for the same path segment.
     */
    @GET("videos/{id}/")
    suspend fun getVideoDetail(
        @Header("Authorization") token: String,
        @Path("id") videoId: String
    ): Response<Video>

    /**
     * The body is read as Unit, so success is judged only from the response status.
     */
    @DELETE("videos/{id}/")
    suspend fun deleteVideo(
        @Header("Authorization") token: String,
        @Path("id") videoId: Int
    ): Response<Unit>

    /**
     * 保存收藏的句子
     * POST /videos/{videoId}/save-sentence/
     */
    @POST("videos/{videoId}/save-sentence/")
    suspend fun saveSentence(
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String,
        @Body request: SaveSentenceRequest
    ): Response<SentenceResponse>

    /**
     * 检查播客视频可用性
     */
    @GET("podcast/check-video")
    suspend fun checkPodcastVideo(
        @Header("Authorization") token: String,
        @Query("audio_url") audioUrl: String,
        @Query("episode_uuid") episodeUuid: String
    ): Response<CheckPodcastVideoResponse>

    /**
     * 保存本地语音识别结果
     * POST /podcast/save-local-transcription
     */
    @POST("podcast/save-local-transcription")
    suspend fun saveLocalTranscription(
        @Header("Authorization") token: String,
        @Body request: SaveLocalTranscriptionRequest
    ): Response<SaveLocalTranscriptionResponse>
}
