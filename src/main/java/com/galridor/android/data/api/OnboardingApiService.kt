/*
 * Suspending Retrofit calls for onboarding status and survey submission; each returns raw
 * Response<JsonObject>, so callers check the status and parse fields.
 */
package com.galridor.android.data.api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface OnboardingApiService {

    /**
     * A null token makes Retrofit omit the Authorization header.
     */
    @GET("onboarding/status/")
    suspend fun getOnboardingStatus(
        @Header("Authorization") token: String?
    ): Response<JsonObject>

    /**
     * Survey answers go as a flat string-to-string JSON object.
     */
    @POST("onboarding/submit/")
    suspend fun submitSurvey(
        @Header("Authorization") token: String?,
        @Body body: Map<String, String>?
    ): Response<JsonObject>
}
