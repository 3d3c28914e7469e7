/*
 * Header row of a podcast detail list, showing the series artwork, name, optional episode count, a
 * subscribe control and an optional description. Subscription state lives in MutableState holders
 * supplied by the caller, and reading isSubscribing and isSubscribed here makes the header
 * recompose when they change. A click passes the scope, the state holders, the repository and the
 * series to onSubscribeClick. While isSubscribing is true, a spinner replaces the button, so the
 * button cannot be clicked during that time.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.galridor.android.data.model.PodcastSeries
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.PodcastDetailHeaderItem(
    series: PodcastSeries,
    isSubscribing: MutableState<Boolean>,
    isSubscribed: MutableState<Boolean>,
    scope: CoroutineScope,
    podcastDatabaseId: MutableState<String?>,
    userPreferencesRepository: UserPreferencesRepository
) {
    // The outer column stacks the top row above the description, with 16 dp of padding on every
    // side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image, info column and subscribe control sit side by side with 16 dp gaps. The info
        // column's weight(1f) takes only the width left after the fixed 80 dp image and the
        // button, so long names wrap there instead of pushing the button out of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Podcast image
            AsyncImage(
                model = series.imageUrl,
                contentDescription = series.name,
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.1f)),
                contentScale = ContentScale.Crop
            )

            // Podcast info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A name longer than two lines is cut off with an ellipsis.
                Text(
                    text = series.name,
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // The count line is left out when totalEpisodesCount is null, but a count of zero
                // still shows as "0 episodes".
                series.totalEpisodesCount?.let { count ->
                    Text(
                        text = "$count episodes",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp
                    )
                }
            }

            // Reading isSubscribing.value ties this composable to that state, so changing it swaps
            // the spinner and the button on the next recomposition.
            if (isSubscribing.value) {
                // Show loading indicator instead of button
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                // Subscribe button
                Button(
                    onClick = {
                        onSubscribeClick(
                            scope = scope,
                            podcastDatabaseId = podcastDatabaseId,
                            isSubscribing = isSubscribing,
                            userPreferencesRepository = userPreferencesRepository,
                            series = series,
                            isSubscribed = isSubscribed
                        )
                    },
                    modifier = Modifier.height(36.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isSubscribed.value) Color.White.copy(alpha = 0.2f) else Color.White
                    ),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // The label and container colour both follow isSubscribed: when subscribed, it
                    // shows "Subscribed" on a dim 20% white container, and otherwise "Subscribe"
                    // on solid white.
                    Text(
                        text = if (isSubscribed.value) "Subscribed" else "Subscribe",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Description
        series.description?.takeIf { it.isNotEmpty() }?.let { description ->
            Spacer(modifier = Modifier.height(16.dp))
            // The description and its 16 dp spacer appear only when the description is non-null
            // and non-empty, and the text is capped at three lines.
            Text(
                text = description,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}
