/*
 * Declares Retrofit calls for podcast transcription: a multipart upload of an audio file with
 * episode metadata, and a collection cancel sent as a map body; both pass the Authorization header
 * and return the raw Response for status checks.
 */
package com.galridor.android.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface PodcastSubtitleApiService {
    /**
     * Retrofit skips a null part, so a missing coverImageUrl is simply omitted.
     */
    @Multipart
    @POST("podcast/upload-audio-for-transcription")
    suspend fun uploadAudioForTranscription(
        @Header("Authorization") token: String,
        @Part audioFile: MultipartBody.Part,
        @Part("episode_uuid") episodeUuid: RequestBody,
        @Part("episode_title") episodeTitle: RequestBody,
        @Part("series_name") seriesName: RequestBody,
        @Part("cover_image_url") coverImageUrl: RequestBody?,
        @Part("language") language: RequestBody,
        @Part("audio_url") audioUrl: RequestBody
    ): Response<PodcastSubtitleResponse>
    
    @POST("podcast/cancel-collection/")
    suspend fun cancelCollection(
        @Header("Authorization") token: String,
        @Body request: Map<String, String>
    ): Response<CancelCollectionResponse>
}
