/*
 * Builds one shared network stack for the data layer: an OkHttp client with 60-second connect,
 * read and write timeouts and a silent logging interceptor, a lenient Gson that writes dates with
 * the fixed microsecond pattern but reads them through an ISO 8601 adapter, and a Retrofit
 * instance rooted at API_BASE_URL plus a trailing slash. Every service interface is created from
 * that one Retrofit, so all requests share the client, converters and base address. BASE_URL is
 * read from the system property once, when the object is first touched, so setting the property
 * later has no effect.
 */
package com.galridor.android.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.internal.bind.util.ISO8601Utils

import java.text.ParsePosition
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * API 配置类
 */
object ApiConfig {

    // 服务器地址（系统属性 galridor.baseUrl 可指向别的服务器）
    val BASE_URL: String = System.getProperty("galridor.baseUrl") ?: "https://app.example"

    // API 基础路径
    val API_BASE_URL = "$BASE_URL/api"

    // 超时时间 (秒)
    const val TIMEOUT_SECONDS = 60L

    // 日志拦截器
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // Level NONE turns the interceptor into a pass-through; at HEADERS or BODY it would print
        // each request, including the Authorization header the services pass in.
        level = HttpLoggingInterceptor.Level.NONE
    }

    // OkHttp 客户端
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    // Gson 配置
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX")
        // 读取时按 ISO 8601 解析：上面的格式会把 6 位微秒当成毫秒读，时间最多偏 16 分钟
        .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> ISO8601Utils.parse(json.asString, ParsePosition(0)) })
        .create()

    // Retrofit 实例
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("$API_BASE_URL/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    // ========== API 服务实例 ==========

    val authApiService: AuthApiService = retrofit.create(AuthApiService::class.java)
    /**
     * Each service is created eagerly on first access to ApiConfig and resolves its relative paths
     * against the Retrofit base: with the default base, anki/stats/ resolves to the host's
     * /api/anki/stats/.
     */
    val videoApiService: VideoApiService = retrofit.create(VideoApiService::class.java)
    val wordApiService: WordApiService = retrofit.create(WordApiService::class.java)
    val phraseApiService: PhraseApiService = retrofit.create(PhraseApiService::class.java)
    val sentenceApiService: SentenceApiService = retrofit.create(SentenceApiService::class.java)
    val subtitleApiService: SubtitleApiService = retrofit.create(SubtitleApiService::class.java)
    val quotaApiService: QuotaApiService = retrofit.create(QuotaApiService::class.java)
    val recommendedVideoApiService: RecommendedVideoApiService = retrofit.create(RecommendedVideoApiService::class.java)
    val channelApiService: ChannelApiService = retrofit.create(ChannelApiService::class.java)
    val onboardingApiService: OnboardingApiService = retrofit.create(OnboardingApiService::class.java)
    val accountApiService: AccountApiService = retrofit.create(AccountApiService::class.java)
    val podcastApiService: PodcastApiService = retrofit.create(PodcastApiService::class.java)
    val podcastSubtitleApiService: PodcastSubtitleApiService =
        retrofit.create(PodcastSubtitleApiService::class.java)
    val ankiApiService: AnkiApiService = retrofit.create(AnkiApiService::class.java)

    // ========== API 路径常量 ==========

    object Auth {
        // These constants start with a slash, unlike the relative paths in the service
        // annotations; Retrofit resolves a leading-slash path from the host root, so used there it
        // would skip the /api prefix.
        const val REGISTER = "/verify-email-and-register/"
        const val LOGIN = "/token/"
        const val LOGOUT = "/logout/"
        const val REFRESH_TOKEN = "/refresh-token/"
        const val SEND_VERIFICATION = "/send-verification-code/"
    }

    object Video {
        const val ADD = "/videos/add/"
        const val LIST = "/videos/"
        const val SUBTITLES = "/subtitles/"
        const val RECOMMENDED = "/recommended-videos/"
    }

    object Word {
        const val LOOKUP_WORD = "/lookup-word/"
        const val TOGGLE_FAVORITE = "/web/toggle-favorite/"
        const val FAVORITE_WORDS = "/favorite-words/"
    }

    object Phrase {
        const val LIST = "/phrases/"
    }

    object Sentence {
        const val LIST = "/sentences/"
    }

    object Quota {
        const val ESTIMATE = "/quota/estimate/"
        const val INFO = "/quota/info/"
    }

    /**
     * Like the groups above, this path begins and ends with a slash.
     */
    object Subscription {
        const val STATUS = "/subscription/status/"
    }
}
