/*
 * Two public settings rows built on one private layout: a green icon, a title with an optional
 * subtitle, then a trailing slot at the end. They differ only in the modifier passed to the layout
 * and in the trailing content. The plain row is clickable and ends in an optional value plus a
 * chevron. The switch row is toggleable as a whole and ends in a Switch that has no handler of its
 * own.
 */
package com.galridor.android.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 设置行：图标、标题、可选副标题，右侧可选当前值和箭头；点击整行触发 onClick
 */
@Composable
fun SettingRowView(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    value: String? = null,
    onClick: () -> Unit
) {
    SettingRowLayout(Modifier.clickable(onClick = onClick), icon, title, subtitle) {
        // A null value shows only the chevron.
        value?.let { Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp) }
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White.copy(alpha = 0.4f)
        )
    }
}

/**
 * 开关设置行：点击整行或开关都会切换
 */
@Composable
fun SettingSwitchRowView(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // toggleable passes !checked to onCheckedChange on each tap and exposes the row as a switch to
    // accessibility services.
    SettingRowLayout(
        Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        icon, title, subtitle
    ) {
        // onCheckedChange = null leaves the Switch as display only, so a tap reaches the row's
        // toggleable once instead of firing two handlers.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = Color(0xFF1DB954))
        )
    }
}

@Composable
private fun SettingRowLayout(
    modifier: Modifier,
    icon: ImageVector,
    title: String,
    subtitle: String?,
    trailing: @Composable RowScope.() -> Unit
) {
    // The caller's modifier sits between fillMaxWidth and padding, so the click or toggle area
    // covers the padded full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().then(modifier).padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color(0xFF1DB954))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            subtitle?.let { Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp) }
        }
        trailing()
    }
}
