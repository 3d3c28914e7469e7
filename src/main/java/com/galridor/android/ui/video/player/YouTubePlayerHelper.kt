/*
 * Builds what an in-app YouTube player needs: a video ID pulled out of a link, and a
 * self-contained HTML page that plays that video. The page loads the YouTube iframe API and
 * creates a player with no controls for the ID. It then reports progress, play state and errors to
 * a host object exposed to scripts as window.Android. The host drives playback by calling the
 * page's global playVideo, pauseVideo and seekTo functions. Those functions do nothing until the
 * API has created the player.
 */
package com.galridor.android.ui.video.player

import kotlin.text.trimIndent

/**
 * YouTube播放器辅助工具
 */
object YouTubePlayerHelper {
    
    /**
     * 从YouTube URL中提取视频ID
     */
    fun extractVideoId(url: String): String? {
        // Captures the 11 characters from the allowed set that follow either "v=" or a slash. The
        // leftmost place where that fits wins, so "youtu.be/abcDEF123_-" gives "abcDEF123_-". A
        // longer run only yields its first 11 characters.
        val regex = """(?:v=|/)([0-9A-Za-z_-]{11})""".toRegex()
        // Returns null when nothing in the URL fits the pattern.
        return regex.find(url)?.groupValues?.getOrNull(1)
    }
    
    /**
     * 生成YouTube iframe播放器HTML
     */
    fun generatePlayerHTML(videoId: String, startTime: Double = 0.0): String {
        // 转义视频ID，防止其破坏脚本中的字符串或标签
        val safeVideoId = videoId.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003C")
        // The escaped ID goes inside a single-quoted script string. The start time is truncated to
        // whole seconds, so 12.9 becomes 12, and the same number is used for the 'start' player
        // variable and for the seek in onPlayerReady. Progress goes out once every 1000 ms.
        // onPlaybackStateChanged reports true only for state 1, so buffering or ending reports
        // false. Every callback to window.Android is skipped when that object is absent.
        // trimIndent strips the shared leading indentation from the template.
        return """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                    * {
                        margin: 0;
                        padding: 0;
                        box-sizing: border-box;
                    }
                    body, html {
                        width: 100%;
                        height: 100%;
                        background: #000;
                        overflow: hidden;
                        display: flex;
                        justify-content: center;
                        align-items: center;
                    }
                    #player {
                        width: 100%;
                        height: 100%;
                        position: relative;
                    }
                </style>
            </head>
            <body>
                <div id="player"></div>
                <script>
                    var tag = document.createElement('script');
                    tag.src = "https://www.youtube.com/iframe_api";
                    var firstScriptTag = document.getElementsByTagName('script')[0];
                    firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);
                    
                    var player;
                    var progressInterval;
                    
                    // API加载完成后创建播放器
                    function onYouTubeIframeAPIReady() {
                        console.log('YouTube iframe API Ready');
                        player = new YT.Player('player', {
                            videoId: '$safeVideoId',
                            playerVars: {
                                'playsinline': 1,
                                'autoplay': 1,
                                'controls': 0,
                                'modestbranding': 1,
                                'rel': 0,
                                'fs': 0,
                                'iv_load_policy': 3,
                                'cc_load_policy': 0,
                                'disablekb': 1,
                                'start': ${startTime.toInt()},
                                'enablejsapi': 1
                            },
                            events: {
                                'onReady': onPlayerReady,
                                'onStateChange': onPlayerStateChange,
                                'onError': onPlayerError
                            }
                        });
                    }
                    
                    // 播放器准备就绪
                    function onPlayerReady(event) {
                        console.log('YouTube Player Ready');
                        
                        // 如果有指定的开始时间，先跳转到该时间
                        var startTime = ${startTime.toInt()};
                        if (startTime > 0) {
                            event.target.seekTo(startTime, true);
                        }
                        
                        event.target.playVideo();
                        
                        // 开始发送播放进度
                        progressInterval = setInterval(function() {
                            if (player && player.getCurrentTime) {
                                try {
                                    var currentTime = player.getCurrentTime();
                                    var duration = player.getDuration();
                                    
                                    // 通过Android接口发送进度
                                    if (window.Android) {
                                        window.Android.onProgressUpdate(currentTime, duration);
                                    }
                                } catch(e) {
                                    console.log('进度更新错误:', e);
                                }
                            }
                        }, 1000);
                    }
                    
                    // 播放状态变化
                    function onPlayerStateChange(event) {
                        console.log('YouTube Player State:', event.data);
                        // -1: 未开始, 0: 结束, 1: 播放中, 2: 暂停, 3: 缓冲中, 5: 已加载
                        
                        var isPlaying = (event.data === 1);
                        if (window.Android) {
                            window.Android.onPlaybackStateChanged(isPlaying);
                        }
                    }
                    
                    // 播放器错误
                    function onPlayerError(event) {
                        console.log('YouTube Player Error:', event.data);
                        if (window.Android) {
                            window.Android.onError(event.data);
                        }
                    }
                    
                    // 禁用双击全屏
                    document.addEventListener('dblclick', function(e) {
                        e.preventDefault();
                        e.stopPropagation();
                    }, true);
                    
                    // 禁用长按菜单
                    document.addEventListener('contextmenu', function(e) {
                        e.preventDefault();
                    }, true);
                    
                    // Android调用的控制方法
                    function playVideo() {
                        if (player && player.playVideo) {
                            player.playVideo();
                        }
                    }
                    
                    function pauseVideo() {
                        if (player && player.pauseVideo) {
                            player.pauseVideo();
                        }
                    }
                    
                    function seekTo(time) {
                        if (player && player.seekTo) {
                            player.seekTo(time, true);
                        }
                    }
                </script>
            </body>
            </html>
        """.trimIndent()
    }
}
