package com.galridor.android.ui.profile

// Reports an update only when the server offers a newer version code; otherwise reports null.
internal fun checkForUpdateSuccess(
    latestVersionCode: Int,
    currentVersionCode: Int,
    onResult: (UpdateInfo?) -> Unit,
    latestVersion: String,
    downloadUrl: String,
    releaseNotes: String,
    fileSize: String,
    required: Boolean
) {
    // Equal codes mean no update. With current 12, latest 12 reports null and latest 13 reports
    // the info.
    if (latestVersionCode > currentVersionCode) {
        onResult(UpdateInfo(latestVersion, latestVersionCode, downloadUrl, releaseNotes, fileSize, required))
    } else {
        onResult(null)
    }
}
