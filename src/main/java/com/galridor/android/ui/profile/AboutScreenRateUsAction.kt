package com.galridor.android.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the app's page in the app store so the user can rate it.
 */
internal class AboutScreenRateUsAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
    }
}
