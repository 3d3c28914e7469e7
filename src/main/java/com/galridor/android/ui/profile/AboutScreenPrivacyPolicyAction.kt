package com.galridor.android.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galridor.android.data.api.ApiConfig

/**
 * Opens the privacy policy page of the app's site in the browser.
 */
internal class AboutScreenPrivacyPolicyAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${ApiConfig.BASE_URL}/privacy-policy/")))
    }
}
