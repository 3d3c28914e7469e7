/*
 * Lets the user browse channels in two tabs and subscribe or unsubscribe each one: a recommended
 * list and, after Google sign-in, the account's own channels. Lists, loading flags, subscribed ids
 * and errors are all StateFlows on ChannelManagementViewModel; the screen itself only keeps the
 * selected tab. Both tabs render through ChannelList. Toggles go to toggleChannelSubscription, and
 * opening a row converts it to a Channel for onNavigateToDetail. Sign-in runs through an
 * activity-result launcher whose result is passed to the view model's googleSignInManager.
 */
package com.galridor.android.ui.channel

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galridor.android.data.api.ChannelSubscription
import com.galridor.android.data.model.Channel
import com.galridor.android.ui.components.BackTopBar
import com.galridor.android.ui.components.ErrorToast
import com.galridor.android.ui.components.RefreshIcon
import com.galridor.android.ui.components.RoundAvatar
import com.galridor.android.viewmodel.ChannelManagementViewModel

/**
 * 频道管理：“推荐频道”（后台预设频道）和“我的频道”（Google 账号的 YouTube 订阅）
 */
@Composable
fun ChannelSubscriptionManagementScreen(
    onNavigateBack: () -> Unit,
    onNavigateToDetail: (Channel) -> Unit,
    viewModel: ChannelManagementViewModel = viewModel()
) {
    // Plain remember keeps the chosen tab across recompositions, starting at RECOMMENDED when this
    // composable enters composition.
    var selectedTab by remember { mutableStateOf(ChannelTab.RECOMMENDED) }
    val presetChannels by viewModel.presetChannels.collectAsState()
    val myChannels by viewModel.myChannels.collectAsState()
    val subscribedChannelIds by viewModel.subscribedChannelIds.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isLoadingYouTube by viewModel.isLoadingYouTubeSubscriptions.collectAsState()
    val isGoogleSignedIn by viewModel.isGoogleSignedIn.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // Google 登录：登录界面的结果交回 GoogleSignInManager
    val signInLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.googleSignInManager.handleSignInResult(result.data)
    }

    // Any error set on the view model shows once as a Toast and is then cleared through
    // clearError.
    ErrorToast(errorMessage) { viewModel.clearError() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        BackTopBar(onBack = onNavigateBack) {
            Text(text = "频道管理", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // The indicator index is the selected tab's ordinal, which matches its position because
        // the tabs below are emitted in ChannelTab.entries order.
        TabRow(
            selectedTabIndex = selectedTab.ordinal,
            containerColor = Color.Black,
            contentColor = Color(0xFF1DB954)
        ) {
            ChannelTab.entries.forEach { tab ->
                Tab(
                    selected = selectedTab == tab,
                    onClick = { selectedTab = tab },
                    text = {
                        Text(tab.displayName, color = if (selectedTab == tab) Color.White else Color.White.copy(alpha = 0.6f))
                    }
                )
            }
        }

        // The same two callbacks serve both tabs, so a channel row behaves identically in either
        // list.
        val onToggle: (ChannelSubscription) -> Unit = { viewModel.toggleChannelSubscription(it) }
        val onOpen: (ChannelSubscription) -> Unit = { onNavigateToDetail(it.toChannel()) }

        when (selectedTab) {
            // The spinner replaces the recommended list only on a load with nothing to show yet.
            // Reloading with channels already present keeps the list visible.
            ChannelTab.RECOMMENDED -> if (isLoading && presetChannels.isEmpty()) {
                LoadingBox()
            } else {
                ChannelList(presetChannels, subscribedChannelIds, onToggle, onOpen)
            }
            // When signed out, the tab shows only a prompt and a sign-in button. The sign-in
            // intent comes from googleSignInManager, and its result returns there through
            // signInLauncher.
            ChannelTab.MY_CHANNELS -> if (!isGoogleSignedIn) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text("登录Google账号，导入你的YouTube订阅", color = Color.White.copy(alpha = 0.7f), fontSize = 15.sp)
                    Button(
                        onClick = { signInLauncher.launch(viewModel.googleSignInManager.getSignInIntent()) },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1DB954))
                    ) {
                        Text("使用Google账号登录", color = Color.Black)
                    }
                }
            } else {
                Column {
                    // The whole row is the refresh target, not just the icon. Its label counts the
                    // current list, e.g. 37 channels read as YouTube订阅 (37).
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.refreshYouTubeSubscriptions() }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("YouTube订阅 (${myChannels.size})", color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        RefreshIcon(Color(0xFFFFD700))
                        Text("刷新", color = Color(0xFFFFD700).copy(alpha = 0.7f), fontSize = 13.sp)
                    }
                    // Unlike the recommended tab, this spinner hides the list during any YouTube
                    // load, even when channels are already listed.
                    if (isLoadingYouTube) {
                        LoadingBox()
                    } else {
                        ChannelList(myChannels, subscribedChannelIds, onToggle, onOpen)
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadingBox() {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFF1DB954))
    }
}

@Composable
private fun ChannelList(
    channels: List<ChannelSubscription>,
    subscribedChannelIds: Set<String>,
    onToggle: (ChannelSubscription) -> Unit,
    onOpen: (ChannelSubscription) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows are keyed by channelId, so a channel must not appear twice in one list, since
        // LazyColumn rejects duplicate keys.
        items(channels, key = { it.channelId }) { channel ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(channel) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RoundAvatar(channel.thumbnailUrl, channel.title, 48.dp)
                Column(modifier = Modifier.weight(1f)) {
                    Text(channel.title, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Shows the formatted subscriber count with its label when present; a null
                    // count falls back to categoryDisplay.
                    Text(
                        text = channel.formattedSubscriberCount?.let { "$it 订阅者" } ?: channel.categoryDisplay,
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )
                }
                // Each button's state is a lookup of the row's channelId in the shared subscribed
                // set, so a channel shows the same state in both tabs.
                SubscribeButton(subscribedChannelIds.contains(channel.channelId)) { onToggle(channel) }
            }
        }
    }
}
