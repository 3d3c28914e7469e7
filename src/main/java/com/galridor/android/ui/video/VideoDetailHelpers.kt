/*
 * Loops one subtitle sentence and sets playback speed. Podcasts poll ExoPlayer's position, while
 * video sends `seekTo` scripts into the WebView page on a timer computed from the sentence length
 * and speed. The loop Job goes to the caller through `onLoopJobUpdate` and runs until it is
 * cancelled. `startLooping` never cancels an earlier job, so call `stopLooping` on it first or
 * both loops will run.
 */
package com.galridor.android.ui.video

import android.util.Log
import android.webkit.WebView
import androidx.media3.exoplayer.ExoPlayer
import com.galridor.android.ui.video.subtitle.Subtitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 开始循环播放（当前句）
 * 
 * 播客模式直接操作ExoPlayer，视频模式使用JavaScript执行前端代码
 * 
 * @param subtitles 字幕列表
 * @param currentIndex 当前索引
 * @param playbackSpeed 播放速度
 * @param webViewRef WebView引用
 * @param scope 协程作用域
 * @param onLoopJobUpdate 更新循环Job的回调
 * @param exoPlayer ExoPlayer实例（播客模式）
 * @param isPodcast 是否是播客模式
 */
fun startLooping(
    subtitles: List<Subtitle>,
    currentIndex: Int,
    playbackSpeed: Float,
    webViewRef: WebView?,
    scope: CoroutineScope,
    onLoopJobUpdate: (Job) -> Unit,
    exoPlayer: ExoPlayer? = null,
    isPodcast: Boolean = false
) {
    // An invalid index returns before any job is created, so the callback is not called and the
    // caller's old job is unchanged.
    if (currentIndex < 0 || currentIndex >= subtitles.size) return
    
    val currentSubtitle = subtitles[currentIndex]
    
    // 循环开始时间比字幕开始时间晚10ms
    val OVERLAP_OFFSET = 0.01 // 10毫秒
    // Times are in seconds: a subtitle starting at 3.2 loops from 3.21.
    val loopStart = currentSubtitle.startTime + OVERLAP_OFFSET
    val loopEnd = currentSubtitle.endTime
    
    Log.d("VideoDetail", "🔄 开始单句循环: ${loopStart}s - ${loopEnd}s (isPodcast=$isPodcast)")
    
    // 播客模式：使用原生ExoPlayer seekTo
    if (isPodcast && exoPlayer != null) {
        // ExoPlayer works in milliseconds, so seconds are multiplied by 1000.
        exoPlayer.seekTo((loopStart * 1000).toLong())
        
        // 监听播放进度，到达结束时间时跳回开始
        val loopJob = scope.launch {
            // This runs until the job is cancelled, and `delay` is where cancellation takes
            // effect. Checking only every 100 ms lets playback run up to about that far past
            // `loopEnd` before it jumps back.
            while (true) {
                kotlinx.coroutines.delay(100)
                val currentMs = exoPlayer.currentPosition
                val endMs = (loopEnd * 1000).toLong()
                if (currentMs >= endMs) {
                    exoPlayer.seekTo((loopStart * 1000).toLong())
                    Log.d("VideoDetail", "🔄 播客循环跳回: ${loopStart}s")
                }
            }
        }
        onLoopJobUpdate(loopJob)
        Log.d("VideoDetail", "✅ 播客循环已启动")
    } else {
        // 视频模式：使用JavaScript执行前端代码
        webViewRef?.evaluateJavascript("seekTo($loopStart)", null)
        
        // 计算循环时长（考虑播放速度）
        val originalDuration = (loopEnd - loopStart).coerceAtLeast(0.5)
        // For a subtitle from 2.0 to 5.0 at speed 1.5, the span is 2.99 s and the real time is
        // about 1.993 s. Minus 50 ms, that gives about 1943 ms per loop.
        val actualDuration = originalDuration / playbackSpeed
        
        // 循环时长减去50ms
        val LOOP_OFFSET = 0.05  // 50毫秒
        val loopDuration = (actualDuration - LOOP_OFFSET).coerceAtLeast(0.1)
        
        Log.d("VideoDetail", "🔄 循环时长: 原始=${originalDuration}s, 速度=${playbackSpeed}x, 实际=${actualDuration}s")
        
        // 设置定时任务重复循环
        val loopJob = scope.launch {
            // The timer is not checked against the real player position. It assumes playback
            // starts right after the seek.
            kotlinx.coroutines.delay((loopDuration * 1000).toLong())
            
            while (true) {
                webViewRef?.evaluateJavascript("seekTo($loopStart)", null)
                Log.d("VideoDetail", "🔄 视频循环跳回: $loopStart")
                kotlinx.coroutines.delay((loopDuration * 1000).toLong())
            }
        }
        onLoopJobUpdate(loopJob)
    }
}

/**
 * 停止循环
 * 
 * 取消现有的循环Job
 */
fun stopLooping(loopJob: Job?) {
    // A null job is ignored.
    loopJob?.cancel()
    Log.d("VideoDetail", "⏹️ 停止循环")
}

/**
 * 应用播放速度
 * 
 * 设置YouTube iframe和Video元素的播放速度
 */
fun applyPlaybackSpeed(
    speed: Float,
    webViewRef: WebView?
) {
    // The speed is inserted into the script text. The script sets both the YouTube player, if
    // present, and every `video` element on the page.
    val script = """
        try {
            // YouTube iframe Player API
            if (window.player && window.player.setPlaybackRate) {
                window.player.setPlaybackRate($speed);
                console.log('✅ YouTube播放速度设置为: ' + $speed + 'x');
            }
            
            // 备用：直接设置video元素（B站和其他）
            var videos = document.querySelectorAll('video');
            videos.forEach(function(video) {
                video.playbackRate = $speed;
                console.log('✅ Video元素播放速度设置为: ' + $speed + 'x');
            });
        } catch(e) {
            console.log('❌ 设置播放速度失败:', e);
        }
    """
    
    webViewRef?.evaluateJavascript(script, null)
    Log.d("VideoDetail", "⚡ 设置播放速度: ${speed}x")
}
