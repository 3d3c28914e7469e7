package com.galridor.android.testing

import android.content.Context
import com.galridor.android.data.repository.UserPreferencesRepository
import com.galridor.stubs.StubServer
import com.galridor.stubs.User
import com.galridor.stubs.settingsFor
import kotlinx.coroutines.runBlocking

/**
 * Starts the stand-in servers once per Robolectric sandbox on a free port and points the app's address
 * settings at them; call before the app's ApiConfig is first touched.
 */
object StubBackend {
    private val instance: StubServer by lazy { StubServer(0).start() }

    /**
     * Robolectric gives each sandbox its own copy of this object and server, while the address
     * settings are shared by the JVM: every use points them at this sandbox's server again.
     */
    val server: StubServer
        get() = instance.also { s -> settingsFor(s.baseUrl).forEach { (k, v) -> System.setProperty(k, v) } }

    fun start(): StubServer = server.also { resetViewModelFactory() }

    /** A new user on the stand-in, signed in on the device as a login would leave it. */
    fun signIn(context: Context, name: String = "user${System.nanoTime()}"): User {
        val user = start().store.addUser(name, "$name@example.com", "secret123")
        val token = server.store.issueToken(user)
        runBlocking {
            UserPreferencesRepository(context).saveUserSession(token, "", user.id.toString(), user.username, user.email)
        }
        return user
    }
}
