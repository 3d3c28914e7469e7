/*
 * Hands the subscribed podcasts from a successful Retrofit response to onSuccess, logging their
 * count first.
 */
package com.galridor.android.ui.podcast

import android.util.Log

import com.galridor.android.data.model.PodcastRecommendation
import com.galridor.android.data.model.PodcastSubscriptionsResponse

import retrofit2.Response

/**
 * 处理订阅播客响应
 */
fun handleSubscriptionsResponse(
    response: Response<PodcastSubscriptionsResponse>,
    onSuccess: (List<PodcastRecommendation>) -> Unit
) {
    if (response.isSuccessful) {
        val body = response.body()
        // HTTP errors, a null body, or a success flag that is false or null all skip onSuccess
        // without logging.
        if (body?.success == true) {
            Log.d("PodcastScreen", "✅ 成功加载 ${body.subscriptions.size} 个订阅播客")
            onSuccess(body.subscriptions)
        }
    }
}
