/*
 * Turns a Retrofit episodes response into exactly one onSuccess or onError call, after first
 * switching the loading flag off.
 */
package com.galridor.android.ui.podcast

import android.util.Log

import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.PodcastEpisodesResponse

import retrofit2.Response

/**
 * 处理 API 响应
 */
fun onEpisodesResponse(
    onLoading: (Boolean) -> Unit,
    response: Response<PodcastEpisodesResponse>,
    onSuccess: (List<PodcastEpisodeRecommendation>) -> Unit,
    onError: (String) -> Unit
) {
    onLoading(false)
    if (response.isSuccessful) {
        val data = response.body()
        // An HTTP success is not enough, because a null body or a success flag of false also gives
        // the generic failure message.
        if (data?.success == true) {
            Log.d("PodcastScreen", "✅ 成功加载 ${data.data.size} 个播客剧集")
            onSuccess(data.data)
        } else {
            onError("加载失败")
        }
    } else {
        onError("加载失败: ${response.code()}")
    }
}
