package com.galridor.android.testing

/** Drops a `companion object { private var instance }` singleton, as a new app process would. */
fun resetSingleton(type: Class<*>) {
    type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
