/*
 * About page: a logo header with the version, a menu list built by AboutScreenListContent, and an
 * update dialog drawn over them. The list's actions and the dialog share three state holders:
 * isCheckingUpdate, updateInfo and showUpdateDialog. The version-row action fills updateInfo and
 * raises showUpdateDialog, and the dialog reads both. A required update removes the dismiss button
 * and ignores outside taps and back presses, leaving only the download button.
 */
package com.galridor.android.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.pm.PackageInfoCompat
import com.galridor.android.BuildConfig
import com.galridor.android.R

/**
 * 关于页面：应用信息、隐私政策、评分和检查更新
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val appVersion = BuildConfig.VERSION_NAME
    // The long version code is read from the package manager once and kept as text; the update
    // check later parses it back with toIntOrNull.
    val buildNumber = remember {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()
    }
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("关于") },
                actions = {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            content = AboutScreenListContent(appVersion, buildNumber, context, isCheckingUpdate, updateInfo, showUpdateDialog)
        )
    }

    // Copying the value to a local lets the null check smart-cast it for the whole dialog.
    val info = updateInfo.value
    if (showUpdateDialog.value && info != null) {
        // A required update can only be closed by downloading it.
        AlertDialog(
            onDismissRequest = if (info.required) ({}) else DismissUpdateDialogAction(showUpdateDialog),
            confirmButton = {
                TextButton(onClick = OpenUpdateDownloadAction(context, updateInfo, showUpdateDialog)) {
                    Text("下载更新", color = Color(0xFF1DB954))
                }
            },
            dismissButton = if (info.required) null else {
                { TextButton(onClick = DismissUpdateDialogAction(showUpdateDialog)) { Text("稍后", color = Color.Gray) } }
            },
            title = { Text("发现新版本 ${info.version}", color = Color.White) },
            text = {
                Text(
                    "${info.releaseNotes}\n\n大小: ${info.fileSize}" + if (info.required) "\n此版本需要更新后才能继续使用" else "",
                    color = Color.White.copy(alpha = 0.9f)
                )
            },
            containerColor = Color(0xFF1A1A1A)
        )
    }
}

/**
 * The header is centered, with 8dp between the logo, app name and version line.
 */
@Composable
internal fun AboutScreenHeader(appVersion: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.logo), contentDescription = null, modifier = Modifier.size(80.dp))
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("版本 $appVersion", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
    }
}

/**
 * This only delegates to ProfileMenuItem with the same four arguments.
 */
@Composable
internal fun AboutMenuItem(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) =
    ProfileMenuItem(icon = icon, title = title, subtitle = subtitle, onClick = onClick)

/**
 * This only delegates to AccountMenuDivider.
 */
@Composable
internal fun AboutMenuDivider() = AccountMenuDivider()
