/*
 * Retrofit declarations for the account endpoints, with paths resolved against the client's base
 * URL. Each call sends the caller's Authorization value exactly as given and returns the raw
 * Response with a Gson JsonObject body, so callers check the status code and read fields
 * themselves.
 */
package com.galridor.android.data.api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AccountApiService {

    /**
     * The body keys come entirely from the caller's map.
     */
    @POST("account/change-password/")
    suspend fun changePassword(
        @Header("Authorization") token: String,
        @Body body: Map<String, String>
    ): Response<JsonObject>

    @POST("account/update-profile/")
    suspend fun updateProfile(
        @Header("Authorization") token: String,
        @Body body: Map<String, String>
    ): Response<JsonObject>

    @GET("account/check-has-password/")
    suspend fun checkHasPassword(
        @Header("Authorization") token: String
    ): Response<JsonObject>

    @POST("account/delete/")
    suspend fun deleteAccount(
        @Header("Authorization") token: String
    ): Response<JsonObject>
}
