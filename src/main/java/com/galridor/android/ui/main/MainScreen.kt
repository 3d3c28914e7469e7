/*
 * Builds the app's main shell: a black Scaffold whose bottom bar switches between four tab
 * screens, plus Account and About screens drawn over it when their flags are set. MainScreen owns
 * the UI state (selected tab, modal flags, fullscreen flag) and reads user info from AuthViewModel
 * and subscription data from QuotaManager. SpotifyStyleBottomBar gets the current plan string and
 * the selected tab, and reports taps back through onTabSelected. TabBarButton draws one tab and
 * picks its tint from the locked and selected flags. Tab indices 0 to 3 must match between the
 * bar's tab list and the when block that picks the screen.
 */
package com.galridor.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridor.android.data.model.AnkiCardType
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import com.galridor.android.ui.anki.AnkiEntryScreen
import com.galridor.android.ui.auth.AuthViewModel
import com.galridor.android.ui.profile.AboutScreen
import com.galridor.android.ui.profile.AccountScreen
import com.galridor.android.ui.profile.ProfileScreen

import kotlinx.coroutines.runBlocking

/**
 * Hosts the tab screens and modals; navigation to other destinations is passed up through the
 * callbacks, and logout goes through onLogout.
 */
@Composable
fun MainScreen(
    authViewModel: AuthViewModel,
    userPreferencesRepository: UserPreferencesRepository,
    onNavigateToVideoDetail: (videoId: String, videoType: String, title: String, fileName: String, mediaUrl: String) -> Unit = { _, _, _, _, _ -> },
    onNavigateToSettings: () -> Unit = {},
    onNavigateToAnkiReview: (AnkiCardType) -> Unit = {},
    onNavigateToAnkiStats: () -> Unit = {},
    onLogout: () -> Unit
) {
    // rememberSaveable keeps the selected tab across configuration changes and state restoration,
    // while the three flags below use plain remember and reset to false when the state is rebuilt.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    var showAccountScreen by remember { mutableStateOf(false) }
    var showAboutScreen by remember { mutableStateOf(false) }
    // Set only by StudyScreen through onFullscreenChange; while true the Scaffold renders no
    // bottom bar.
    var isInFullscreenVideo by remember { mutableStateOf(false) }

    // Collect user info
    val userInfo by authViewModel.userInfo.collectAsState()

    // Get QuotaManager for subscription information
    val quotaManager = remember {
        // remember makes this call once, when MainScreen first enters the composition, so
        // recompositions reuse the same instance.
        QuotaManager.getInstance {
            // The token provider returns synchronously, so it blocks the calling thread until the
            // repository's suspend call returns the token.
            runBlocking {
                userPreferencesRepository.getAccessToken()
            }
        }
    }
    val quotaInfo by quotaManager.quotaInfo.collectAsState()
    // Falls back to "free" while quota info is still null; that value never matches a lifetime
    // plan, so the Deja tab stays locked.
    val currentPlan = quotaInfo?.subscriptionType ?: "free"
    val lifetimeNumber by quotaManager.lifetimeMemberNumber.collectAsState()

    // Main scaffold with Spotify-style bottom bar
    Scaffold(
        bottomBar = {
            if (!isInFullscreenVideo) {
                SpotifyStyleBottomBar(
                    selectedTab = selectedTab,
                    subscriptionType = currentPlan,
                    onTabSelected = { selectedTab = it }
                )
            }
        },
        containerColor = Color.Black
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Index 0 is the recommend feed, 1 study, 2 Anki, 3 profile; any other value renders
            // an empty Box.
            when (selectedTab) {
                0 -> RecommendScreen(
                    onNavigateToVideoDetail = onNavigateToVideoDetail
                )
                1 -> StudyScreen(
                    userPreferencesRepository = userPreferencesRepository,
                    onFullscreenChange = { isFullscreen ->
                        isInFullscreenVideo = isFullscreen
                    }
                )
                2 -> AnkiEntryScreen(
                    onNavigateToReview = onNavigateToAnkiReview,
                    onNavigateToStats = onNavigateToAnkiStats
                )
                3 -> ProfileScreen(
                    onNavigateToAccount = { showAccountScreen = true },
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateToAbout = { showAboutScreen = true }
                )
            }
        }
    }

    // Modals
    if (showAccountScreen) {
        // Drawn after the Scaffold, so it sits on top of the tab content and bottom bar.
        AccountScreen(
            username = userInfo?.username,
            email = userInfo?.email,
            subscriptionType = currentPlan,
            lifetimeNumber = lifetimeNumber,
            onUpgradeClick = {},
            onRestorePurchases = {},
            onManagePurchases = {},
            onLogout = {
                showAccountScreen = false
                onLogout()
            },
            onDismiss = { showAccountScreen = false }
        )
    }

    // Opened from the profile tab's About action and closed only by its own onDismiss.
    if (showAboutScreen) {
        AboutScreen(
            onDismiss = { showAboutScreen = false }
        )
    }
}

@Composable
fun SpotifyStyleBottomBar(
    selectedTab: Int,
    subscriptionType: String,
    onTabSelected: (Int) -> Unit
) {
    // Each TabItem carries the index that is compared with selectedTab and passed to
    // onTabSelected, so list order alone does not decide the tab's identity.
    val tabs = listOf(
        TabItem(Icons.Default.Subscriptions, "订阅", 0),
        TabItem(Icons.Default.Book, "语料", 1),
        TabItem(Icons.Default.Repeat, "Deja", 2),
        TabItem(Icons.Default.Person, "我的", 3)
    )

    // Only the two exact lifetime strings count as premium; "free", an empty string or any other
    // plan leaves isPremium false.
    val isPremium = subscriptionType == "lifetime_premium" || subscriptionType == "lifetime_ultra"

    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        color = Color.Black,
        shadowElevation = 8.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .background(Color.Black),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only index 2 can be locked; for example, with subscriptionType "free" the Deja tab
            // gets isLocked true and the other three stay enabled.
            tabs.forEach { tab ->
                val isLocked = tab.index == 2 && !isPremium
                TabBarButton(
                    tab = tab,
                    isSelected = selectedTab == tab.index,
                    isLocked = isLocked,
                    onClick = {
                        if (!isLocked) {
                            // Reached only when the tab is unlocked, so a locked tab still shows
                            // its ripple but never changes selectedTab.
                            onTabSelected(tab.index)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Declared on RowScope so it can use weight(1f), which gives each of the four buttons an equal
 * share of the bar's width.
 */
@Composable
fun RowScope.TabBarButton(
    tab: TabItem,
    isSelected: Boolean,
    isLocked: Boolean = false,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxHeight()
            .weight(1f)
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Locked is checked first, so a locked tab stays dimmed even if selectedTab equals its
            // index.
            val iconColor = when {
                isLocked -> Color.White.copy(alpha = 0.3f)
                isSelected -> Color(0xFF1DB954)
                else -> Color.White.copy(alpha = 0.6f)
            }

            // TopEnd alignment plus the offset below places the lock badge 6dp past the icon's
            // top-right corner.
            Box(contentAlignment = Alignment.TopEnd) {
                Icon(
                    imageVector = tab.icon,
                    contentDescription = tab.title,
                    modifier = Modifier.size(24.dp),
                    tint = iconColor
                )

                if (isLocked) {
                    Icon(
                        imageVector = Icons.Default.Lock,
                        contentDescription = "锁定",
                        modifier = Modifier
                            .size(12.dp)
                            .offset(x = 6.dp, y = (-6).dp),
                        tint = Color.White.copy(alpha = 0.8f)
                    )
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            // Uses the same color as the icon, so the label dims or highlights along with it.
            Text(
                text = tab.title,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                color = iconColor
            )
        }
    }
}
