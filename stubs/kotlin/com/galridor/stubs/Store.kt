// Stand-in server state (see StubServer.kt): users and their tokens, and one state object per area
// of the app, all in memory for the length of a run.
package com.galridor.stubs

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class User(
    val id: Int,
    var username: String,
    var email: String,
    var password: String?,
    var wechat: String = "",
    var isGuest: Boolean = false,
    var subscriptionType: String = "free"
) {
    val tokens = mutableSetOf<String>()
    /** Per-user state of each area, made on first use. */
    val areas = ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(name: String, make: () -> T): T = areas.getOrPut(name, make) as T
}

class Store {
    private val ids = AtomicInteger(0)
    val users = ConcurrentHashMap<Int, User>()
    /** State shared by all users (data sets, pending e-mail codes, ...). */
    val shared = ConcurrentHashMap<String, Any>()

    fun nextId(): Int = ids.incrementAndGet()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> shared(name: String, make: () -> T): T = shared.getOrPut(name, make) as T

    fun addUser(username: String, email: String, password: String?, wechat: String = "", guest: Boolean = false): User =
        User(nextId(), username, email, password, wechat, guest).also { users[it.id] = it }

    fun findLogin(name: String): User? =
        users.values.firstOrNull { it.username.equals(name, true) || it.email.equals(name, true) }

    fun issueToken(user: User): String = UUID.randomUUID().toString().replace("-", "").also { user.tokens += it }

    fun userByToken(token: String): User? = users.values.firstOrNull { token in it.tokens }

    fun deleteUser(user: User) { users.remove(user.id) }
}
