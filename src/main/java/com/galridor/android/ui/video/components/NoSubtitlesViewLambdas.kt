/*
 * Holds the button bodies used by NoSubtitlesView, each an icon, an 8.dp gap and a label laid out
 * in the button's RowScope.
 */
package com.galridor.android.ui.video.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The lambdas capture no state, so as vals of an object each is created once and every
 * NoSubtitlesView passes the same instance. Icons have null descriptions because the label beside
 * them names the button.
 */
object NoSubtitlesViewLambdas {

    /**
     * 云端生成字幕按钮内容
     */
    internal val cloudGenerateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Cloud, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("云端生成字幕")
    }

    /**
     * 本地转录按钮内容
     */
    internal val localTranscribeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.PhoneAndroid, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("本地转录")
    }

    /**
     * 转录模型按钮内容
     */
    internal val manageModelsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.GraphicEq, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("转录模型")
    }
}
