/*
 * Groups one update's version, code, download URL, notes, size and required flag into an immutable
 * value.
 */
package com.galridor.android.ui.profile

data class UpdateInfo(
    val version: String,
    val versionCode: Int,
    val downloadUrl: String,
    val releaseNotes: String,
    val fileSize: String,
    val required: Boolean
)
