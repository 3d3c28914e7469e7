/*
 * Creates a WebView that opens the Google sign-in page for YouTube and returns it to the caller.
 * It is configured for script-driven, zoomable pages and accepts cookies.
 */
package com.galridor.android.ui.settings

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

object YouTubeLoginWebViewFactory : Function1<Context, WebView> {
    override fun invoke(context: Context): WebView {
        val webView = WebView(context)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        // CookieManager is process-wide, so accepting cookies here, including third-party cookies
        // for this view, lets the sign-in session be stored.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // A plain WebViewClient keeps page navigation inside this WebView rather than passing it
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl("https://accounts.google.com/ServiceLogin?service=youtube")
        Log.d("YouTubeLogin", "📱 打开YouTube登录页面")
        return webView
    }
}
