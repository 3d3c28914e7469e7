/*
 * Fetches the latest Android build record from the app server and hands its fields, together with
 * the caller's current version code, to checkForUpdateSuccess. A non-200 status goes to
 * checkForUpdateServerError. Any exception goes to checkForUpdateFailure, including a failed
 * connection or a missing or mistyped required field.
 */
package com.galridor.android.ui.profile

import com.galridor.android.data.api.ApiConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Asks the app server for the latest Android build. The request runs on the IO dispatcher; the
 * callbacks run in the caller's context.
 */
internal suspend fun checkForUpdate(
    currentVersionCode: Int,
    onResult: (UpdateInfo?) -> Unit,
    onError: (String) -> Unit
) {
    try {
        // Reading responseCode inside the IO block makes the request itself run there rather than
        // in the caller's context.
        val connection = withContext(Dispatchers.IO) {
            (URL("${ApiConfig.API_BASE_URL}/app/check-update/?platform=android").openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 10_000
                responseCode
            }
        }
        // A non-OK status stops here, so the body is never read or parsed.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            checkForUpdateServerError(onError, connection)
            return
        }
        // getInt and getString throw when "version_code", "version_name" or "download_url" is
        // missing, and the catch below handles that. The opt calls fall back to "" or false
        // instead.
        val json = JSONObject(withContext(Dispatchers.IO) { connection.inputStream.bufferedReader().use { it.readText() } })
        checkForUpdateSuccess(
            json.getInt("version_code"),
            currentVersionCode,
            onResult,
            json.getString("version_name"),
            json.getString("download_url"),
            json.optString("release_notes"),
            json.optString("file_size"),
            json.optBoolean("required")
        )
    } catch (e: Exception) {
        // Every exception in the block ends here, so onResult is never called for a failed check.
        checkForUpdateFailure(onError, e)
    }
}
