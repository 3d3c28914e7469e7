/*
 * Renders one recommendation row and sends its click either to the podcast episode path or to the
 * video path. The invoke operator reads items at the given index, so the index must lie in 0 until
 * items.size. Both click paths end by setting showVideoDetail to true. The podcast path fills
 * selectedPodcastEpisode, while the video path fills the id, title and platform and clears
 * selectedPodcastEpisode.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galridor.android.data.model.PodcastChannelInfo
import com.galridor.android.data.model.PodcastEpisodeRecommendation
import com.galridor.android.data.model.RecommendedVideo
import com.galridor.android.ui.components.RecommendedVideoCard

private class RecommendItemContent(
    private val items: List<RecommendedVideo>,
    private val selectedPodcastEpisode: androidx.compose.runtime.MutableState<PodcastEpisodeRecommendation?>,
    private val selectedVideoId: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoTitle: androidx.compose.runtime.MutableState<String>,
    private val selectedVideoPlatform: androidx.compose.runtime.MutableState<String>,
    private val showVideoDetail: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val video = items[index]
        RecommendedVideoCard(
            video = video,
            onClick = {
                if (isPodcastEpisode(video) && !getEpisodeAudioUrl(video).isNullOrBlank()) {
                    // This path runs only when platform equals podcast, ignoring case, and
                    // videoUrl is not blank. For example, platform Podcast with an empty videoUrl
                    // falls to the else branch. The conversion turns null strings into empty
                    // strings.
                    selectedPodcastEpisode.value = video.toPodcastEpisodeRecommendation()
                    showVideoDetail.value = true
                } else {
                    // Missing values fall back to an empty id, a placeholder title and the
                    // platform youtube.
                    selectedVideoId.value = video.videoId ?: ""
                    selectedVideoTitle.value = video.title ?: "未知视频"
                    selectedVideoPlatform.value = video.platform ?: "youtube"
                    // Cleared so that an episode picked earlier does not stay selected together
                    // with this video.
                    selectedPodcastEpisode.value = null
                    showVideoDetail.value = true
                }
            }
        )
    }
}

/** 推荐列表中的播客单集：平台为 podcast */
private fun isPodcastEpisode(video: RecommendedVideo): Boolean = video.platform.equals("podcast", ignoreCase = true)

/** 推荐条目没有单独的音频字段，播客单集的音频地址放在 video_url */
private fun getEpisodeAudioUrl(video: RecommendedVideo): String? = video.videoUrl

/** 把推荐的播客单集转成播放器使用的单集信息（video_id 为 Taddy 单集 UUID，频道为播客系列） */
private fun RecommendedVideo.toPodcastEpisodeRecommendation() = PodcastEpisodeRecommendation(
    id ?: "", title ?: "", description, thumbnailUrl, videoUrl ?: "", null, publishedAt, videoId ?: "", channelId ?: "",
    PodcastChannelInfo(channelId ?: "", channelName ?: "", channelName ?: "", channelThumbnail ?: "")
)
