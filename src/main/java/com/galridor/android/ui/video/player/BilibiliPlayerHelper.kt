/*
 * Turns Bilibili page links into embeddable player URLs, and supplies CSS and JavaScript strings
 * that strip down and control that player inside a web view. processBilibiliURL drives the
 * conversion: it leaves player.bilibili.com links alone, otherwise gets the BV id from
 * extractVideoId and the part number from extractPageNumber, then builds the player URL. The two
 * getters only return text. The script expects the page to expose a global object named Android,
 * and it reads back the t parameter that processBilibiliURL appends. The object holds no state
 * beyond its log tag, so its calls can come in any order.
 */
package com.galridor.android.ui.video.player

import android.util.Log
import java.net.URL

/**
 * B站视频播放器辅助工具
 * 负责处理B站视频的特殊逻辑和注入脚本
 */
object BilibiliPlayerHelper {
    private const val TAG = "BilibiliPlayerHelper"
    
    /**
     * 处理B站视频URL
     * 如果是URL，判断是否已经是播放器URL
     * @param startTime 视频开始时间（秒）
     */
    fun processBilibiliURL(urlString: String, startTime: Double = 0.0): String {
        Log.d(TAG, "   🔍 检测到B站URL")
        
        // 如果已经是播放器URL，直接返回
        if (urlString.contains("player.bilibili.com")) {
            Log.d(TAG, "   ✅ 已经是播放器URL，直接使用")
            Log.d(TAG, "   最终URL: $urlString")
            Log.d(TAG, "====================================================\n")
            return urlString
        }
        
        // Only an id found by extractVideoId leads to a rebuilt URL; every other link falls
        // through to the unchanged return below.
        val bvid = extractVideoId(urlString)
        if (bvid != null) {
            val page = extractPageNumber(urlString)
            
            Log.d(TAG, "   ✅ B站视频信息:")
            Log.d(TAG, "      BV号: $bvid")
            Log.d(TAG, "      分P: $page")
            
            // 构建播放器URL
            val playerUrl = "https://player.bilibili.com/player.html?bvid=$bvid&p=$page&autoplay=1&danmaku=0" +
                    if (startTime > 0) "&t=${startTime.toInt()}" else ""
            Log.d(TAG, "   📱 构建播放器URL:")
            Log.d(TAG, "      最终URL: $playerUrl")
            Log.d(TAG, "====================================================\n")
            return playerUrl
        }
        
        // Reached for links with no BV id, such as a b23.tv short link whose text has no /video/BV
        // segment, so the caller gets the input back unchanged.
        Log.d(TAG, "   ⚠️ B站BV号提取失败，直接返回原URL")
        Log.d(TAG, "   最终URL: $urlString")
        Log.d(TAG, "====================================================\n")
        return urlString
    }
    
    /**
     * 提取B站视频ID
     * @param url B站视频URL，例如：https://www.bilibili.com/video/BV1xx411c7mu?p=1
     * @return BV号，如 "BV1xx411c7mu"
     */
    fun extractVideoId(url: String): String? {
        // 检查是否是B站URL或播放器URL
        if (url.contains("bilibili.com") || url.contains("b23.tv")) {
            // 如果是播放器URL，从查询参数中提取BV号
            if (url.contains("player.bilibili.com") && url.contains("bvid=")) {
                // The host check is a plain substring test, not a parse, so any text containing
                // bilibili.com or b23.tv qualifies; the bvid query parameter is tried first, and
                // if it holds no BV-prefixed alphanumeric run, the /video/ path pattern below is
                // still tried.
                val bvPattern = Regex("bvid=(BV[a-zA-Z0-9]+)")
                val bvMatch = bvPattern.find(url)
                val bvid = bvMatch?.groupValues?.getOrNull(1)
                if (bvid != null) {
                    Log.d(TAG, "B站BV号提取成功(从bvid参数): $bvid")
                    return bvid
                }
            }
            
            // 从 /video/BV... 路径中提取
            val bvPattern = Regex("/video/(BV[a-zA-Z0-9]+)")
            // Matches the first /video/BV... segment and stops at the first character that is not
            // a letter or digit, so a trailing ?p=1 or / is not included.
            val bvMatch = bvPattern.find(url)
            val bvid = bvMatch?.groupValues?.getOrNull(1)
            
            if (bvid != null) {
                Log.d(TAG, "B站BV号提取成功(从/video/路径): $bvid")
                return bvid
            }
        }
        // Null means the host test failed or neither pattern matched; processBilibiliURL then
        // keeps the original URL.
        Log.d(TAG, "B站BV号提取失败: $url")
        return null
    }
    
    /**
     * 提取B站分P页码
     * @param url B站视频URL，例如：https://www.bilibili.com/video/BV1xx411c7mu?p=2
     * @return 页码字符串，如："2"
     */
    fun extractPageNumber(url: String): String {
        // Only bilibili.com links are parsed here, so b23.tv links always get the default page.
        if (url.contains("bilibili.com")) {
            try {
                // java.net.URL throws for text without a known protocol; that lands in the catch
                // below and yields the default.
                val uri = URL(url)
                val query = uri.query
                
                if (query != null) {
                    Log.d(TAG, "解析URL: $url")
                    Log.d(TAG, "查询参数: $query")
                    
                    // Takes the first parameter that begins with p= and returns everything after
                    // it without checking that it is a number; for a query of spm=abc&p=3 the
                    // result is 3.
                    val params = query.split("&")
                    val pageParam = params.find { it.startsWith("p=") }
                    
                    if (pageParam != null) {
                        val page = pageParam.substringAfter("p=")
                        Log.d(TAG, "B站分P提取成功: p=$page")
                        return page
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析URL失败: ${e.message}")
            }
        }
        // The default page 1 covers a missing query, a missing p parameter and any parse failure.
        Log.d(TAG, "B站分P未找到，使用默认值: p=1")
        return "1"
    }
    
    /**
     * 获取B站播放器的隐藏UI CSS
     */
    fun getBilibiliPlayerCSS(): String {
        // The rules use !important so they win over the player's own styles; they hide the
        // fullscreen, widescreen, top bar, recommendation and control bar elements, and pin the
        // video container to a relative, full-size box.
        return """
            /* B站全屏按钮 */
            .bpx-player-ctrl-full, 
            .bilibili-player-video-btn-fullscreen,
            .bpx-player-ctrl-web-full,
            .bilibili-player-video-btn-widescreen { 
                display: none !important; 
                visibility: hidden !important; 
            }
            
            /* B站顶部信息栏 */
            .bilibili-player-video-top,
            .bpx-player-top-wrap { 
                display: none !important; 
            }
            
            /* B站相关视频推荐区域 */
            .bpx-player-relation-wrap,
            .bpx-player-relation-wrap-show { 
                display: none !important; 
                visibility: hidden !important; 
            }
            
            /* B站控制栏 */
            .bpx-player-control-wrap { 
                display: none !important; 
                visibility: hidden !important; 
            }
            
            /* 确保视频容器不会全屏 */
            .bilibili-player-video,
            .bpx-player-container {
                position: relative !important;
                width: 100% !important;
                height: 100% !important;
            }
        """.trimIndent()
    }
    
    /**
     * 获取B站播放器的监听脚本
     * 包含视频控制和监听逻辑
     */
    fun getBilibiliPlayerScript(): String {
        // Defines seekTo, playVideo and pauseVideo on window, each acting on every video element
        // present when called, then hides overlay elements once and wires up the video elements
        // that exist when the script runs, since querySelectorAll gives a snapshot. Per video it
        // seeks once on the first canplay to the t value from the page URL when more than a second
        // off, reports progress and duration (0 if unknown) to Android.onVideoProgress, re-hides
        // overlays and calls Android.onPlaybackStateChanged on play and pause, toggles playback on
        // click and stops the event so the container handler does not toggle it back, and blocks
        // fullscreen.
        return """
            // ✅ 定义全局视频控制函数
            window.seekTo = function(time) {
                var videos = document.querySelectorAll('video');
                videos.forEach(function(video) {
                    video.currentTime = time;
                    console.log('⏩ B站跳转到: ' + time + 's');
                });
            };
            
            window.playVideo = function() {
                var videos = document.querySelectorAll('video');
                videos.forEach(function(video) {
                    video.play().catch(function(error) {
                        console.log('播放失败:', error);
                    });
                    console.log('▶️ B站播放');
                });
            };
            
            window.pauseVideo = function() {
                var videos = document.querySelectorAll('video');
                videos.forEach(function(video) {
                    video.pause();
                    console.log('⏸️ B站暂停');
                });
            };
            
            // B站全屏按钮
            var bilibiliFullscreenButtons = document.querySelectorAll('.bpx-player-ctrl-full, .bilibili-player-video-btn-fullscreen, .bpx-player-ctrl-web-full');
            bilibiliFullscreenButtons.forEach(function(btn) {
                btn.style.display = 'none';
                btn.style.visibility = 'hidden';
            });
            
            // B站相关视频推荐区域
            var relationWraps = document.querySelectorAll('.bpx-player-relation-wrap, .bpx-player-relation-wrap-show');
            relationWraps.forEach(function(wrap) {
                wrap.style.display = 'none';
                wrap.style.visibility = 'hidden';
            });
            
            // B站控制栏
            var controlWraps = document.querySelectorAll('.bpx-player-control-wrap');
            controlWraps.forEach(function(wrap) {
                wrap.style.display = 'none';
                wrap.style.visibility = 'hidden';
            });
            
            // 添加视频播放进度监听
            var videos = document.querySelectorAll('video');
            var startTimeApplied = false;
            videos.forEach(function(video) {
                // 监听canplay事件，视频可以播放时跳转到指定时间
                video.addEventListener('canplay', function() {
                    if (!startTimeApplied) {
                        // 从URL参数中提取时间戳
                        var urlParams = new URLSearchParams(window.location.search);
                        var startTime = parseInt(urlParams.get('t') || '0');
                        if (startTime > 0 && Math.abs(video.currentTime - startTime) > 1) {
                            console.log('⏰ B站：跳转到指定时间: ' + startTime + 's');
                            video.currentTime = startTime;
                            startTimeApplied = true;
                        }
                    }
                }, { once: true });
                
                video.addEventListener('timeupdate', function() {
                    var currentTime = video.currentTime;
                    Android.onVideoProgress(currentTime, video.duration || 0);
                });
                
                // 监听播放状态变化
                video.addEventListener('pause', function() {
                    var relationWraps = document.querySelectorAll('.bpx-player-relation-wrap, .bpx-player-relation-wrap-show');
                    relationWraps.forEach(function(wrap) {
                        wrap.style.display = 'none';
                        wrap.style.visibility = 'hidden';
                    });
                    
                    var controlWraps = document.querySelectorAll('.bpx-player-control-wrap');
                    controlWraps.forEach(function(wrap) {
                        wrap.style.display = 'none';
                        wrap.style.visibility = 'hidden';
                    });
                    
                    Android.onPlaybackStateChanged(false);
                });
                
                video.addEventListener('play', function() {
                    var relationWraps = document.querySelectorAll('.bpx-player-relation-wrap, .bpx-player-relation-wrap-show');
                    relationWraps.forEach(function(wrap) {
                        wrap.style.display = 'none';
                        wrap.style.visibility = 'hidden';
                    });
                    
                    var controlWraps = document.querySelectorAll('.bpx-player-control-wrap');
                    controlWraps.forEach(function(wrap) {
                        wrap.style.display = 'none';
                        wrap.style.visibility = 'hidden';
                    });
                    
                    Android.onPlaybackStateChanged(true);
                });
                
                // 添加自定义点击播放/暂停功能
                video.addEventListener('click', function(e) {
                    e.preventDefault();
                    e.stopPropagation();
                    
                    if (video.paused) {
                        video.play().catch(function(error) {
                            console.log('播放失败:', error);
                        });
                    } else {
                        video.pause();
                    }
                });
                
                // 禁用双击全屏
                video.addEventListener('dblclick', function(e) {
                    e.preventDefault();
                    e.stopPropagation();
                });
                
                // 确保视频保持内联播放
                video.setAttribute('playsinline', 'true');
                video.setAttribute('webkit-playsinline', 'true');
                
                // 禁用全屏API
                video.requestFullscreen = function() { return Promise.reject(); };
                video.webkitRequestFullscreen = function() { return Promise.reject(); };
                video.mozRequestFullScreen = function() { return Promise.reject(); };
                video.msRequestFullscreen = function() { return Promise.reject(); };
            });
            
            // 添加B站播放器容器的点击处理
            var playerContainers = document.querySelectorAll('.bilibili-player-video, .bpx-player-container, .bpx-player-video-wrap');
            playerContainers.forEach(function(container) {
                container.addEventListener('click', function(e) {
                    var video = container.querySelector('video');
                    if (video) {
                        e.preventDefault();
                        e.stopPropagation();
                        
                        if (video.paused) {
                            video.play().catch(function(error) {
                                console.log('播放失败:', error);
                            });
                        } else {
                            video.pause();
                        }
                    }
                });
            });
        """.trimIndent()
    }
}
