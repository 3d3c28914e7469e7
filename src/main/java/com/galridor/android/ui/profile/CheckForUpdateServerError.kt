/*
 * Reports the connection's HTTP status code as an error message.
 */
package com.galridor.android.ui.profile

import java.net.HttpURLConnection

internal fun checkForUpdateServerError(onError: (String) -> Unit, connection: HttpURLConnection) {
    onError("服务器错误: ${connection.responseCode}")
}
