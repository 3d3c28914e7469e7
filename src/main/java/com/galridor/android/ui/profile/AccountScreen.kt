/*
 * Builds the account screen as a black Scaffold whose top-bar close button calls onDismiss and
 * whose body is a LazyColumn filled by AccountListContent, with sheets and dialogs layered after
 * it. Each overlay is driven by its own remembered Boolean. The menu is handed several of these as
 * MutableState objects, so a tap in the list can flip them, and an overlay composes only while its
 * flag is true. The helper functions map a subscription type string to an icon, a label and a
 * colour. SubscriptionMenuClick and ShowResetPasswordClick are function objects that set those
 * shared flags when invoked.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.galridor.android.data.repository.UserPreferencesRepository

/**
 * 账户页面：菜单列表以及编辑资料、修改密码、删除账户等弹出层
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    username: String?,
    email: String?,
    subscriptionType: String,
    lifetimeNumber: String?,
    onUpgradeClick: () -> Unit = NoOpSubscriptionAction1,
    onRestorePurchases: () -> Unit = NoOpSubscriptionAction2,
    onManagePurchases: () -> Unit = NoOpSubscriptionAction3,
    onLogout: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The repository and the view model are wrapped in remember, so they are built once when the
    // screen first composes and reused across recompositions instead of being recreated on each
    // one.
    val userPreferencesRepository = remember { UserPreferencesRepository(context) }
    val deleteAccountViewModel = remember { DeleteAccountViewModel(userPreferencesRepository) }

    // Four flags are kept both as MutableState objects and as delegated vars over the same state.
    // The objects go to the list content so its clicks can set them, and the vars are read below
    // to pick overlays. A write through either one recomposes this screen.
    val lifetimeBadgeState = remember { mutableStateOf(false) }
    var showLifetimeBadge by lifetimeBadgeState
    val editProfileState = remember { mutableStateOf(false) }
    var showEditProfile by editProfileState
    val resetPasswordState = remember { mutableStateOf(false) }
    var showResetPassword by resetPasswordState
    val deleteAccountState = remember { mutableStateOf(false) }
    var showDeleteAccount by deleteAccountState
    // These flags are only read and written inside this function, so plain delegated vars are
    // enough.
    var showDeleteSuccessDialog by remember { mutableStateOf(false) }
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    var refreshKey by remember { mutableStateOf(0) }
    val isLoading by deleteAccountViewModel.isLoading.collectAsState()

    // The Scaffold's paddingValues are applied to the list, so the first row starts below the top
    // app bar rather than under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("账户") },
                actions = {
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "关闭",
                            tint = Color.White,
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Black,
                        titleContentColor = Color.White,
                    ),
            )
        },
        containerColor = Color.Black,
    ) { paddingValues ->
        LazyColumn(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
            content = AccountListContent(
                username ?: "",
                email ?: "",
                editProfileState,
                subscriptionType,
                onUpgradeClick,
                lifetimeBadgeState,
                resetPasswordState,
                deleteAccountState,
                onLogout,
            ),
        )
    }

    // The overlays come after the Scaffold, so they draw above the list. Each one checks only its
    // own flag, so nothing here stops two of them from composing at once.
    if (showEditProfile) {
        ModalBottomSheet(
            onDismissRequest = { showEditProfile = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
            containerColor = Color.Black,
        ) {
            // The token is passed as a lambda, so the repository is read when the sheet calls it,
            // not when this screen composes. A missing token reaches the sheet as an empty string.
            EditProfileScreen(
                username ?: "",
                email ?: "",
                { userPreferencesRepository.getAuthToken() ?: "" },
                { refreshKey++ },
                { showEditProfile = false },
            )
        }
    }

    // Unlike the other overlays, the badge sheet is not wrapped in a ModalBottomSheet here. It
    // closes by clearing showLifetimeBadge through its last callback.
    if (showLifetimeBadge) {
        // A null lifetimeNumber is passed through unchanged.
        LifetimeMemberBadgeSheet(
            subscriptionType,
            lifetimeNumber,
            { showLifetimeBadge = false },
        )
    }

    if (showResetPassword) {
        ModalBottomSheet(
            onDismissRequest = { showResetPassword = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
            containerColor = Color.Black,
        ) {
            // This uses the same lazy token lambda as the edit sheet. The sheet closes either by
            // its dismiss request or by the third callback.
            ChangePasswordScreen(
                { userPreferencesRepository.getAuthToken() ?: "" },
                { refreshKey++ },
                { showResetPassword = false },
            )
        }
    }

    if (showDeleteAccount) {
        ModalBottomSheet(
            onDismissRequest = { showDeleteAccount = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
            containerColor = Color.Black,
        ) {
            // The second callback is the success path. In one state change it clears the sheet
            // flag and raises the confirmation dialog, so the next recomposition removes the sheet
            // and shows the dialog.
            DeleteAccountScreen(
                { userPreferencesRepository.getAuthToken() ?: "" },
                {
                    showDeleteAccount = false
                    showDeleteSuccessDialog = true
                },
                { showDeleteAccount = false },
            )
        }
    }

    // onLogout runs only when the user confirms this dialog, not when the delete sheet reports
    // success, so the confirmation is seen before the screen is left.
    if (showDeleteSuccessDialog) {
        AlertDialog(
            // 只能通过按钮关闭
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteSuccessDialog = false
                        onLogout()
                    },
                ) {
                    Text("确定", color = Color.White)
                }
            },
            title = { Text("账户已删除", color = Color.White) },
            text = { Text("您的账户已成功删除。", color = Color.White.copy(alpha = 0.9f)) },
            containerColor = Color(0xFF1A1A1A),
        )
    }

    // A tap outside and the button both just clear the flag, and errorMessage is shown as it is.
    if (showErrorDialog) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            confirmButton = {
                TextButton(onClick = { showErrorDialog = false }) {
                    Text("确定", color = Color.White)
                }
            },
            title = { Text("错误", color = Color.White) },
            text = {
                Text(
                    text = errorMessage,
                    color = Color.White.copy(alpha = 0.9f),
                )
            },
            containerColor = Color(0xFF1A1A1A),
        )
    }
}

/**
 * Matching is exact and case-sensitive, and any other string, including an empty one, falls to
 * StarBorder. Lifetime tiers share AllInclusive and recurring tiers share Stars; for example,
 * "lifetime_ultra" gives AllInclusive and "ultra" gives Stars.
 */
internal fun getSubscriptionIcon(subscriptionType: String): ImageVector =
    when (subscriptionType) {
        "lifetime_premium" -> Icons.Default.AllInclusive
        "premium" -> Icons.Default.Stars
        "lifetime_ultra" -> Icons.Default.AllInclusive
        "ultra" -> Icons.Default.Stars
        else -> Icons.Default.StarBorder
    }

/**
 * This uses the same five-way match as getSubscriptionIcon and getSubscriptionColor, so one type
 * gets a matching icon, label and colour. An unrecognised type is labelled as a free user.
 */
internal fun getSubscriptionStatus(subscriptionType: String): String =
    when (subscriptionType) {
        "lifetime_premium" -> "终身进阶版 ♾️"
        "premium" -> "进阶版会员"
        "lifetime_ultra" -> "终身高阶版 ♾️"
        "ultra" -> "高阶版会员"
        else -> "免费用户"
    }

/**
 * Lifetime colours are built from float RGB parts in the 0–1 range with full alpha, while
 * recurring tiers use ARGB hex. For example, "lifetime_premium" gives red 0.8, green 0.65, blue
 * 0.15, and an unknown type gives Gray.
 */
internal fun getSubscriptionColor(subscriptionType: String): Color =
    when (subscriptionType) {
        "lifetime_premium" -> Color(0.8f, 0.65f, 0.15f)
        "premium" -> Color(0xFFFFEB3B)
        "lifetime_ultra" -> Color(0.7f, 0.6f, 0.2f)
        "ultra" -> Color(0xFFFFA500)
        else -> Color.Gray
    }

/**
 * 账户菜单项
 */
@Composable
internal fun AccountMenuItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    iconColor: Color? = null,
    isDestructive: Boolean = false,
    onClick: () -> Unit,
) {
    // A transparent container, square corners and zero content padding make the button look like a
    // plain full-width row, while the whole row stays clickable.
    Button(
        onClick = onClick,
        colors =
            ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
            ),
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(0.dp),
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // An explicit iconColor always wins. Without one, the tint is red for destructive
            // items and the green 0xFF1DB954 otherwise, so the title and icon turn red together.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint =
                    iconColor
                        ?: (if (isDestructive) Color.Red else Color(0xFF1DB954)),
            )
            // weight(1f) gives the text column all the width left after the two icons, which
            // pushes the chevron to the far end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = title,
                    color = if (isDestructive) Color.Red else Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                )
            }
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White.copy(alpha = 0.3f),
            )
        }
    }
}

/**
 * 分割线
 */
@Composable
internal fun AccountMenuDivider() {
    // Modifier order matters here. The start padding comes before background, so the 0.5dp line is
    // painted only from 40dp inward, which indents it. The height is set first, so the padding
    // does not change it.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .padding(start = 40.dp)
                .background(Color.White.copy(alpha = 0.1f)),
    )
}

/**
 * 用户信息：用户名、邮箱和编辑按钮
 */
@Composable
internal fun AccountHeaderItem(
    username: String,
    email: String,
    onEditClick: () -> Unit,
) {
    // The 24dp padding surrounds the whole header, and the weighted column pushes the edit button
    // to the right edge.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // An empty username or email is shown as an empty line, so the header keeps its
            // height.
            Text(
                text = username,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = email,
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
        }
        // The button holds no state of its own and only forwards the tap to onEditClick.
        IconButton(onClick = onEditClick) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "编辑资料",
                tint = Color(0xFF1DB954),
            )
        }
    }
}

/**
 * 退出登录按钮的文字
 */
@Composable
internal fun AccountLogoutLabel() {
    // The label has no click handler, so tapping it does nothing unless its caller wraps it in
    // something clickable.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = Icons.Default.ExitToApp,
            contentDescription = null,
            tint = Color.Red,
        )
        Text(
            text = "退出登录",
            color = Color.Red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * 订阅项点击：终身会员查看徽章，其他用户进入订阅页面
 */
internal class SubscriptionMenuClick(
    private val subscriptionType: String,
    private val onNavigateToSubscription: () -> Unit,
    private val showLifetimeBadge: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Lifetime is detected by a prefix check, so "lifetime_premium" and "lifetime_ultra" both open
     * the badge, while "premium", "ultra" or an empty string call onNavigateToSubscription.
     * Writing the shared MutableState recomposes AccountScreen, which then composes the badge
     * sheet.
     */
    override fun invoke() {
        if (subscriptionType.startsWith("lifetime")) {
            showLifetimeBadge.value = true
        } else {
            onNavigateToSubscription()
        }
    }
}

/**
 * Because it implements () -> Unit, an instance can be passed wherever a click lambda is expected.
 * Invoking it sets the flag it shares with AccountScreen, which then opens the change-password
 * sheet. Calling it again while the flag is already true changes nothing.
 */
internal class ShowResetPasswordClick(
    private val showResetPassword: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showResetPassword.value = true
    }
}
