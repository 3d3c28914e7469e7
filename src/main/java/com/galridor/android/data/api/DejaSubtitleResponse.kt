/*
 * Gson model for a reply whose "subtitles" array becomes Subtitle objects.
 */
package com.galridor.android.data.api

import com.galridor.android.ui.video.subtitle.Subtitle
import com.google.gson.annotations.SerializedName

data class DejaSubtitleResponse(
    @SerializedName("subtitles")
    val subtitles: List<Subtitle>
)
