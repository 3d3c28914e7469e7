package com.galridor.android.testing

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until `condition` holds (Retrofit answers arrive on real threads), at most 10 s. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
