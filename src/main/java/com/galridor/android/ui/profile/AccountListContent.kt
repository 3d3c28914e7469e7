/*
 * Fills a lazy list with three profile rows: a header, a column of account settings and a logout
 * button. Because the class is itself a LazyListScope function, an instance can be passed straight
 * in as list content. It keeps no state of its own. Each click either calls one of the caller's
 * callbacks or sets one of the caller's MutableState flags to true.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AccountListContent(
    private val username: String,
    private val email: String,
    private val showEditProfile: MutableState<Boolean>,
    private val subscriptionType: String,
    private val onNavigateToSubscription: () -> Unit,
    private val showLifetimeBadge: MutableState<Boolean>,
    private val showResetPassword: MutableState<Boolean>,
    private val showDeleteAccount: MutableState<Boolean>,
    private val onLogout: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // 头部区域
        lazyColumn.item {
            // Edit is requested by setting showEditProfile to true, and HideEditProfile is the
            // counterpart that sets it back to false.
            AccountHeaderItem(
                username = username,
                email = email,
                onEditClick = { showEditProfile.value = true }
            )
        }

        // 账户设置项
        lazyColumn.item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AccountMenuItem(
                    getSubscriptionIcon(subscriptionType),
                    "Subscription",
                    getSubscriptionStatus(subscriptionType),
                    getSubscriptionColor(subscriptionType),
                    false,
                    onClick = remember(subscriptionType, onNavigateToSubscription) {
                        SubscriptionMenuClick(
                            subscriptionType = subscriptionType,
                            onNavigateToSubscription = onNavigateToSubscription,
                            showLifetimeBadge = showLifetimeBadge
                        )
                    }
                )
                AccountMenuDivider()
                AccountMenuItem(
                    Icons.Default.Key,
                    "Change Password",
                    "修改或设置您的密码",
                    null,
                    false,
                    onClick = remember { ShowResetPasswordClick(showResetPassword) }
                )
                AccountMenuDivider()
                // Only this row passes Color.Red and true, and its plain lambda is recreated on
                // each recomposition, unlike the remembered handlers above.
                AccountMenuItem(
                    Icons.Default.Delete,
                    "Delete Account",
                    "永久删除您的账户",
                    Color.Red,
                    true,
                    onClick = { showDeleteAccount.value = true }
                )
            }
        }

        // 退出登录按钮
        lazyColumn.item {
            Button(
                onClick = onLogout,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 30.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent
                )
            ) {
                AccountLogoutLabel()
            }
        }

    }

}
