/*
 * Sets up CacheManager with the application context when the app process starts.
 */
package com.galridor.android

import android.app.Application
import com.galridor.android.utils.CacheManager

class GalriDorApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // 初始化缓存管理器
        CacheManager.init(this)
    }
}
