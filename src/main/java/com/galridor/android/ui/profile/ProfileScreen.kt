/*
 * Builds the profile tab as one scrolling black screen whose cards are fed by quota state that a
 * shared QuotaManager exposes as flows. The manager is obtained once with a token provider that
 * reads the access token from UserPreferencesRepository. Its quota info, loading flag and lifetime
 * member number are collected as Compose state, so every emission recomposes the cards below.
 * Three local boolean flags decide whether the lifetime badge, purchase and WeChat QR sheets are
 * composed. Cards set these flags through callbacks, and each sheet clears its own flag on
 * dismiss. Small private helpers turn the raw subscription string into display text.
 */
package com.galridor.android.ui.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridor.android.BuildConfig
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.android.managers.QuotaManager
import kotlinx.coroutines.runBlocking

/**
 * Each callback defaults to a shared top-level value, so callers pass only the ones they use.
 * Account, share, feedback, settings and about are handed unchanged to ProfileActionsCard. The
 * WeChat QR entry is handled by local state instead.
 */
@Composable
fun ProfileScreen(
    onNavigateToAccount: () -> Unit = profileScreenAccountNoOp,
    onNavigateToSubscription: () -> Unit = profileScreenSubscriptionNoOp,
    onNavigateToSettings: () -> Unit = profileScreenSettingsNoOp,
    onNavigateToAbout: () -> Unit = profileScreenAboutNoOp,
    onShowFeedback: () -> Unit = profileScreenFeedbackNoOp,
    onShowShare: () -> Unit = profileScreenShareNoOp,
    onShowWeChat: () -> Unit = profileScreenWeChatNoOp,
    modifier: Modifier = Modifier
) {
    // The context is read only to build the repository below. That repository is remembered
    // without keys, so it is created once while the screen stays in composition.
    val context = LocalContext.current

    // 获取 QuotaManager 实例
    val preferencesRepository = remember { UserPreferencesRepository(context) }
    val quotaManager = remember {
        // getInstance takes a plain lambda, so runBlocking wraps the suspending token read
        // and the calling thread waits until it returns. remember keeps one manager for this
        // screen across recompositions.
        QuotaManager.getInstance { runBlocking { quotaAccessToken(preferencesRepository) } }
    }

    // 从本地获取配额和终身会员编号
    val quota by quotaManager.quotaInfo.collectAsState()
    // Like quota above, these are StateFlow-style values collected into state. A change to loading
    // or the member number recomposes only the readers of that value.
    val isLoading by quotaManager.isLoading.collectAsState()
    val lifetimeMemberNumber by quotaManager.lifetimeMemberNumber.collectAsState()

    // When no quota has loaded yet, the type falls back to "free", so the header, subscription
    // card and badge sheet still get a valid string. For example, a null quota gives "free", and
    // the status text becomes "Free".
    val subscriptionType = quota?.subscriptionType ?: "free"

    // 调试日志
    LaunchedEffect(subscriptionType, lifetimeMemberNumber) {
        // The effect is keyed on the subscription type and member number only. A quota update that
        // changes just the used or total counts does not re-run these logs.
        Log.d("ProfileScreen", "订阅类型: $subscriptionType")
        Log.d("ProfileScreen", "终身会员编号: $lifetimeMemberNumber")
        // Before quota arrives, the safe calls make this line log "null/null".
        Log.d("ProfileScreen", "配额信息: ${quota?.displayUsed}/${quota?.displayTotal}")
    }

    // Sheet显示状态
    var showLifetimeBadge by remember { mutableStateOf(false) }
    // These three flags, together with the one above, are remembered per composition. They reset
    // to false if the screen leaves composition and returns, so no sheet reopens on its own.
    var showSubscriptionPurchase by remember { mutableStateOf(false) }
    var showWeChatQR by remember { mutableStateOf(false) }

    // The sheets are emitted after this Box rather than inside the LazyColumn. That keeps them out
    // of the list's item layout.
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // ---------- 1. 个人信息卡片 ----------
            item {
                // Both this card and the subscription card set the same purchase flag, so either
                // entry point opens the one shared purchase sheet.
                ProfileHeaderCard(
                    subscriptionType = subscriptionType,
                    onShowLifetimeBadge = { showLifetimeBadge = true },
                    onShowPurchase = { showSubscriptionPurchase = true }
                )
            }

            // ---------- 2. 配额进度 ----------
            item {
                // The manager itself is passed along with its collected values, letting the card
                // call it directly rather than only read quota.
                ProfileQuotaCard(
                    quota = quota,
                    isLoading = isLoading,
                    quotaManager = quotaManager
                )
            }

            // ---------- 3. 订阅信息 ----------
            item {
                ProfileSubscriptionCard(
                    subscriptionType = subscriptionType,
                    lifetimeMemberNumber = lifetimeMemberNumber,
                    onShowPurchase = { showSubscriptionPurchase = true }
                )
            }

            // ---------- 4. 金刚位快捷区 ----------
            item {
                // Only the WeChat QR callback is local. It flips showWeChatQR rather than
                // forwarding onShowWeChat.
                ProfileActionsCard(
                    onNavigateToAccount = onNavigateToAccount,
                    onShowShare = onShowShare,
                    onShowFeedback = onShowFeedback,
                    onNavigateToSettings = onNavigateToSettings,
                    onNavigateToAbout = onNavigateToAbout,
                    onShowWeChatQR = { showWeChatQR = true }
                )
            }

            // ---------- 5. 版本号 ----------
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // VERSION_NAME is fixed into BuildConfig at build time, so this label never
                    // changes at runtime.
                    Text(
                        text = "Deja Vocab v${BuildConfig.VERSION_NAME}",
                        color = Color.White.copy(alpha = 0.4f),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }

    // 终身会员详情Sheet
    if (showLifetimeBadge) {
        // Dismissing sets the flag false, and the next recomposition drops the sheet from the
        // tree.
        LifetimeMemberBadgeSheet(
            subscriptionType = subscriptionType,
            lifetimeMemberNumber = lifetimeMemberNumber,
            onDismiss = { showLifetimeBadge = false }
        )
    }

    // 订阅购买页面
    if (showSubscriptionPurchase) {
        // The WeChat purchase callback only logs the chosen plan and closes the sheet. No payment
        // or navigation call is made here.
        SubscriptionPurchaseSheet(
            onDismiss = { showSubscriptionPurchase = false },
            onWeChatPurchase = { plan ->
                Log.d("ProfileScreen", "微信支付购买: $plan")
                showSubscriptionPurchase = false
            }
        )
    }

    // 微信二维码
    if (showWeChatQR) {
        // The sheet is shown only while its flag is true and is closed the same way as the other
        // sheets.
        WeChatQRSheet(onDismiss = { showWeChatQR = false })
    }
}

/**
 * The colour from getSubscriptionColor is used three times: as the background at 10% alpha, as the
 * icon tint and as the text colour. That keeps all three parts matched for any subscription
 * string.
 */
@Composable
internal fun SubscriptionStatusButton(
    subscriptionType: String,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = getSubscriptionColor(subscriptionType).copy(alpha = 0.1f)
        ),
        shape = RoundedCornerShape(16.dp),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = getSubscriptionIcon(subscriptionType),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = getSubscriptionColor(subscriptionType)
            )
            Text(
                text = getSubscriptionStatusText(subscriptionType),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = getSubscriptionColor(subscriptionType)
            )
        }
    }
}

/**
 * Renders a full-width, square-cornered transparent button row: a leading icon, a title with a
 * subtitle that fills the middle, and a trailing chevron.
 */
@Composable
fun ProfileMenuItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    iconColor: Color? = null,
    isDestructive: Boolean = false,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An explicit iconColor always wins over isDestructive. For example, iconColor = null
            // with isDestructive = true gives a red icon. iconColor = Color.Blue with
            // isDestructive = true gives a blue icon while the title below still turns red.
            val tintColor = iconColor ?: if (isDestructive) Color.Red else Color(0xFF1DB954)
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = tintColor
            )

            // weight(1f) gives the text column all the width left after the two icons and spacing,
            // which pushes the chevron to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = title,
                    color = if (isDestructive) Color.Red else Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp
                )
            }

            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = Color.White.copy(alpha = 0.4f)
            )
        }
    }
}

// Helper functions
private fun getSubscriptionStatusText(subscriptionType: String): String {
    // Matching is exact and case-sensitive. "lifetime_ultra" maps to "Lifetime", while "Premium",
    // "free" or any unknown string falls through to "Free".
    return when (subscriptionType) {
        "premium" -> "Premium"
        "ultra" -> "Ultra"
        "lifetime_premium", "lifetime_ultra" -> "Lifetime"
        else -> "Free"
    }
}
