/*
 * Renders one row of a lazy list that points to the video a phrase sentence comes from: a play
 * icon, the video title and, when known, the start time. The class only holds the sentence, the
 * title and an optional click handler, and draws them when its invoke is called. Tapping the row
 * passes the video id, title, platform and start time to the handler.
 */
package com.galridor.android.ui.anki

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.model.PhraseSentence

/**
 * Holds only read-only constructor values, so each recomposition draws from the same sentence,
 * title and handler it was built with.
 */
internal class PhraseCardBackVideoItem(
    private val phraseSentence: PhraseSentence,
    private val onVideoClick: ((videoId: String, videoTitle: String, platform: String, startTime: Double) -> Unit)?,
    private val videoTitle: String,
) {
    /**
     * As an operator extension on LazyItemScope, this can only be called where that scope is the
     * receiver, such as inside a lazy list's item block; the body uses nothing else from the
     * scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Padding comes after background and clickable, so the tinted rounded area and the tap
        // target both include the 12 dp padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White.copy(alpha = 0.03f),
                    shape = RoundedCornerShape(12.dp),
                )
                .clickable(
                    // Only clickable when the sentence has a video and a handler is provided
                    enabled = phraseSentence.videoId != null && onVideoClick != null,
                    onClick = remember(phraseSentence, videoTitle, onVideoClick) {
                        {
                            // Copying into a local gives one stable value for the null check to
                            // smart-cast, since a property of another class may not be smart-cast.
                            val videoId = phraseSentence.videoId
                            // This repeats the enabled condition because the lambda is its own
                            // value; it is remembered with the sentence, title and handler as
                            // keys, so it is rebuilt whenever any of them changes.
                            if (videoId != null && onVideoClick != null) {
                                // A missing platform is passed as an empty string and a missing
                                // start time as 0.0, so the handler always gets non-null values.
                                onVideoClick(
                                    videoId.toString(),
                                    videoTitle,
                                    phraseSentence.videoPlatform ?: "",
                                    phraseSentence.startTime ?: 0.0,
                                )
                            }
                        }
                    },
                )
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no content description, accessibility services skip the icon and read only the
            // texts beside it.
            Icon(
                imageVector = Icons.Default.PlayCircleOutline,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.Green.copy(alpha = 0.7f),
            )
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Long titles are cut to a single line.
                Text(
                    text = videoTitle,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                    maxLines = 1,
                )
                // The time line appears only when a start time exists; for example, with a null
                // start time the row shows just the title, yet a tap still sends 0.0.
                phraseSentence.startTime?.let { startTime ->
                    Text(
                        text = formatTime(startTime),
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}
