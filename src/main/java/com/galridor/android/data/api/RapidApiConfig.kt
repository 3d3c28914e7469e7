/*
 * Builds one shared Retrofit client for the YouTube138 RapidAPI service, where every request gets
 * the key and host headers and is then logged with full bodies; the service is created on first
 * use of the object.
 */
package com.galridor.android.data.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * RapidAPI Configuration for YouTube138 API
 */
object RapidApiConfig {
    /**
     * A system property overrides the default; Retrofit rejects a base URL without a trailing
     * slash.
     */
    private val BASE_URL = System.getProperty("galridor.rapidApiUrl") ?: "https://youtube138.p.rapidapi.com/"
    private const val API_KEY = "YOUR_RAPIDAPI_KEY"

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                .addHeader("X-RapidAPI-Key", API_KEY)
                .addHeader("X-RapidAPI-Host", "youtube138.p.rapidapi.com")
                .build()
            chain.proceed(request)
        }
        .addInterceptor(HttpLoggingInterceptor().apply {
            // Runs after the header interceptor, so the key header it logs must be redacted.
            level = HttpLoggingInterceptor.Level.BODY
            // Keep the API key out of the logs
            redactHeader("X-RapidAPI-Key")
        })
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val rapidApiService: RapidApiService = retrofit.create(RapidApiService::class.java)
}
