package com.galridor.android.testing

import com.galridor.stubs.StubServer
import com.galridor.stubs.settingsFor

/**
 * Starts the stand-in servers once per test JVM on a free port and points the app's address
 * settings at them; call before the app's ApiConfig is first touched.
 */
object StubBackend {
    val server: StubServer by lazy {
        StubServer(0).start().also { s -> settingsFor(s.baseUrl).forEach { (k, v) -> System.setProperty(k, v) } }
    }

    fun start(): StubServer = server
}
