/*
 * Shows recommended podcasts as a list in which each row has its own subscribe or unsubscribe
 * button, on a black scaffold with a back button. The screen keeps four pieces of remembered
 * state: the recommendations, the set of subscribed ids, the id being toggled and a loading flag.
 * loadPodcastData receives the loading flag and both collections once, on first composition.
 * PodcastListContent builds the rows from the same state holders, so a toggle can update them in
 * place. Only a centered spinner shows while loading is true.
 */
package com.galridor.android.ui.podcast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.data.model.PodcastRecommendation

/**
 * 播客管理：推荐播客列表，逐个订阅/取消订阅
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodcastManagementScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state holders themselves, not their values, are passed to the loader and the list
    // builder, so writes made there trigger recomposition here.
    val recommendations = remember { mutableStateOf<List<PodcastRecommendation>>(emptyList()) }
    val subscribedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // This is a single nullable id, so at most one toggle in progress is tracked at a time; null
    // means none.
    val togglingId = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(true) }

    // Keyed on Unit, so the load runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) {
        loadPodcastData(context, isLoading, recommendations, subscribedIds)
    }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            PodcastTopBar(title = "播客管理", navigationIcon = { PodcastManagementBackButton(onNavigateBack) })
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFF1DB954))
            } else {
                // PodcastListContent receives the scope and context as well, so it can launch
                // subscription calls from row clicks.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = PodcastListContent(recommendations, subscribedIds, togglingId, scope, context)
                )
            }
        }
    }
}

/**
 * A stateless row: the caller decides isSubscribed and isToggling. Passing onClick = null to
 * PodcastImageRow leaves the row itself unclickable, so only the button reacts, and the cover is
 * drawn as a circle.
 */
@Composable
fun PodcastSubscriptionRow(
    recommendation: PodcastRecommendation,
    isSubscribed: Boolean,
    isToggling: Boolean,
    onToggleSubscribe: () -> Unit
) {
    PodcastImageRow(recommendation.imageUrl, onClick = null, imageShape = CircleShape) {
        Column(modifier = Modifier.weight(1f)) {
            PodcastRowTitle(recommendation.name)
            Text(text = recommendation.author, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, maxLines = 1)
        }
        // While this row's toggle runs, the button is replaced by a spinner, so it cannot be
        // tapped again until the caller clears isToggling.
        if (isToggling) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFF1DB954), strokeWidth = 2.dp)
        } else {
            Button(
                onClick = onToggleSubscribe,
                modifier = Modifier.height(36.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSubscribed) Color.White.copy(alpha = 0.2f) else Color(0xFF1DB954)
                ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // The container color at the line above and this label both switch on
                // isSubscribed: subscribed rows get a translucent white button, the others a green
                // one.
                Text(text = if (isSubscribed) "已订阅" else "订阅", color = Color.White, fontSize = 14.sp)
            }
        }
    }
}
