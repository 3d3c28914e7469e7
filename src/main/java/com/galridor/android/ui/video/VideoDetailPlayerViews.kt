/*
 * Hosts three players as Compose views: two build a WebView inside AndroidView, load a web player
 * page and receive playback events through a JavaScript bridge named "Android", while the third
 * drives an ExoPlayer for audio. Each view reports time and duration in seconds plus play state
 * through caller-supplied callbacks, and hands its WebView or ExoPlayer to the caller so it can
 * send commands. The WebView players are built once in the AndroidView factory, so later changes
 * to videoId or startTime do not reload them. The audio player prefers a cached local file over
 * the stream and releases the player when it leaves composition.
 */
package com.galridor.android.ui.video

import android.util.Log
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.services.PodcastCacheService
import com.galridor.android.ui.video.player.BilibiliPlayerHelper
import com.galridor.android.ui.video.player.YouTubePlayerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun YouTubePlayerView(
    videoId: String,
    startTime: Double = 0.0,
    onTimeUpdate: (Double) -> Unit = {},
    onDurationUpdate: (Double) -> Unit = {},
    onPlayStateChange: (Boolean) -> Unit = {},
    onWebViewReady: (WebView) -> Unit = {}
) {
    // Everything happens in the factory, which runs once per composition entry; with no update
    // block, the page is never reloaded from recomposition.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(android.graphics.Color.BLACK)
                setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
                
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    databaseEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    allowFileAccess = true
                    allowContentAccess = true
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    javaScriptCanOpenWindowsAutomatically = true
                }
                
                // Remote inspection is switched on only when the app's manifest marks it
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((ctx.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                // Third-party cookies are enabled for this WebView only, while plain cookie
                // acceptance applies to the whole process.
                cookieManager.setAcceptThirdPartyCookies(this, true)
                Log.d("YouTubePlayer", "✅ Cookie共享已启用")
                
                // Page scripts call these methods as window.Android.*; the platform runs them on a
                // WebView background thread rather than the main thread, so the callbacks are
                // invoked off the UI thread.
                addJavascriptInterface(
                    object {
                        @JavascriptInterface
                        fun onProgressUpdate(time: Double, duration: Double) {
                            onTimeUpdate(time)
                            onDurationUpdate(duration)
                        }

                        @JavascriptInterface
                        fun onPlaybackStateChanged(isPlaying: Boolean) {
                            onPlayStateChange(isPlaying)
                        }

                        @JavascriptInterface
                        fun onError(code: Int) {
                            Log.e("YouTubePlayer", "Player error: $code")
                        }
                    },
                    "Android"
                )
                
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        Log.d("YouTubePlayer", "Page finished: $url, startTime: $startTime")
                    }
                }
                webChromeClient = object : WebChromeClient() {}
                
                val html = YouTubePlayerHelper.generatePlayerHTML(videoId, startTime)
                val refererUrl = "https://${ctx.packageName}/"
                loadDataWithBaseURL(refererUrl, html, "text/html", "UTF-8", null)
                
                Log.d("YouTubePlayer", "Loading video: $videoId with Referer: $refererUrl")
                // This is called synchronously inside the factory, before the page has loaded, so
                // scripts evaluated immediately may run before the player exists.
                onWebViewReady(this)
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
fun BilibiliPlayerView(
    videoId: String,
    startTime: Double = 0.0,
    onTimeUpdate: (Double) -> Unit = {},
    onDurationUpdate: (Double) -> Unit = {},
    onPlayStateChange: (Boolean) -> Unit = {},
    onWebViewReady: (WebView) -> Unit = {}
) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    // Unlike the YouTube view, file and content URLs are blocked here because a
                    // remote page is loaded instead of local HTML.
                    allowFileAccess = false
                    allowContentAccess = false
                    
                    // 禁用缩放，隐藏缩放控件
                    setSupportZoom(false)
                    builtInZoomControls = false
                    displayZoomControls = false
                    
                    // 视口设置：自适应屏幕
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    
                    // User Agent：使用桌面版
                    userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                }
                
                // The progress method here is onVideoProgress, not onProgressUpdate, so the
                // injected script must use this name.
                addJavascriptInterface(
                    object {
                        @JavascriptInterface
                        fun onVideoProgress(time: Double, duration: Double) {
                            onTimeUpdate(time)
                            onDurationUpdate(duration)
                        }

                        @JavascriptInterface
                        fun onPlaybackStateChanged(isPlaying: Boolean) {
                            onPlayStateChange(isPlaying)
                        }
                    },
                    "Android"
                )
                
                // The captured WebView is used because onPageFinished's view parameter is
                // nullable.
                val webView = this
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // 注入隐藏控件的样式和控制/监听脚本（seekTo、playVideo、pauseVideo、进度回调）
                        val css = BilibiliPlayerHelper.getBilibiliPlayerCSS()
                        // The CSS is placed inside a JavaScript template literal, so it must not
                        // contain a backtick or a "${" sequence.
                        webView.evaluateJavascript(
                            "var style = document.createElement('style'); style.innerHTML = `$css`; document.head.appendChild(style);",
                            null
                        )
                        webView.evaluateJavascript(BilibiliPlayerHelper.getBilibiliPlayerScript(), null)
                        // 页面加载完成后跳转到起始时间
                        if (startTime > 0) {
                            // The seek targets the first video element and does nothing if none
                            // exists yet. It runs on every page-finished event, including those
                            // after redirects.
                            webView.evaluateJavascript(
                                "var v = document.querySelector('video'); if (v) { v.currentTime = $startTime; }",
                                null
                            )
                        }
                    }
                }
                webChromeClient = object : WebChromeClient() {}
                
                val bilibiliUrl = when {
                    videoId.contains("b23.tv") -> if (!videoId.startsWith("http")) "https://$videoId" else videoId
                    videoId.contains("bilibili.com") -> videoId
                    else -> "https://www.bilibili.com/video/$videoId"
                }
                
                // b23.tv短链接不做处理
                val processedUrl = if (videoId.contains("b23.tv")) {
                    // Short links go out unprocessed. Like the others, they rely only on the
                    // onPageFinished seek for the start time, because 0.0 is what gets passed to
                    // processBilibiliURL.
                    bilibiliUrl
                } else {
                    BilibiliPlayerHelper.processBilibiliURL(bilibiliUrl, 0.0)
                }
                
                loadUrl(processedUrl)
                
                Log.d("BilibiliPlayer", "Loading video: $videoId -> $bilibiliUrl -> $processedUrl")
                onWebViewReady(this)
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
fun PodcastPlayerView(
    audioUrl: String,
    imageUrl: String?,
    episodeUuid: String? = null,
    onTimeUpdate: (Double) -> Unit,
    onDurationUpdate: (Double) -> Unit,
    onPlayStateChange: (Boolean) -> Unit,
    onPlayerReady: (ExoPlayer) -> Unit = {}
) {
    // This Context gives the cache service access and builds the ExoPlayer.
    val context = LocalContext.current
    
    // 计算最终使用的 URL（缓存优先）
    val finalUrl = remember(episodeUuid, audioUrl) {
        if (episodeUuid != null) {
            val cacheService = PodcastCacheService.getInstance(context)
            val cachedFile = cacheService.getCachedFile(episodeUuid)
            if (cachedFile != null && cachedFile.exists()) {
                Log.d("PodcastPlayer", "✅ 使用缓存播放: ${cachedFile.path}")
                // A cached hit becomes a file: URI, for example "file:/path/to/episode".
                cachedFile.toURI().toString()
            } else {
                Log.d("PodcastPlayer", "🎵 流式播放: $audioUrl")
                audioUrl
            }
        } else {
            Log.d("PodcastPlayer", "🎵 无UUID，流式播放: $audioUrl")
            audioUrl
        }
    }
    
    // A new player is built for each distinct URL; playWhenReady starts playback as soon as
    // preparation finishes, without user action.
    val exoPlayer = remember(finalUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(finalUrl))
            prepare()
            playWhenReady = true
        }
    }
    
    // Keyed on the player, so a URL change disposes the old player and attaches the listener and
    // polling to the new one.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // ExoPlayer reports milliseconds, so 125000 becomes 125.0 seconds.
                    onDurationUpdate(exoPlayer.duration / 1000.0)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                onPlayStateChange(isPlaying)
            }
        }
        exoPlayer.addListener(listener)
        
        onPlayerReady(exoPlayer)
        
        // The poll runs on the main thread, the thread where this ExoPlayer was built and so the
        // one it must be read from.
        val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
        val job = scope.launch {
            // 定期上报播放进度（秒）
            while (isActive) {
                onTimeUpdate(exoPlayer.currentPosition / 1000.0)
                // This gives two time updates per second, such as 12.0 then 12.5 seconds while
                // playing.
                delay(500)
            }
        }
        
        onDispose {
            // The polling job is cancelled before release so the loop never reads a released
            // player.
            job.cancel()
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }
    
    // Only a black area is drawn, since audio has no visual output and imageUrl is not rendered
    // here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
    }
}
