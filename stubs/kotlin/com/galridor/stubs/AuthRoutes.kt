// Stand-in for the app backend's sign-in calls (see StubServer.kt): e-mail codes (printed on the
// console instead of mailed), registration, login by username or e-mail, guest login, logout and
// the onboarding survey.
package com.galridor.stubs

import kotlin.random.Random

private class PendingCode(val code: String)

private class Onboarding(var completed: Boolean = false, var source: String? = null)

internal fun StubServer.authRoutes() {
    val codes = store.shared("emailCodes") { java.util.concurrent.ConcurrentHashMap<String, PendingCode>() }

    fun authReply(user: User) = Reply.json(
        mapOf("token" to store.issueToken(user), "user_id" to user.id, "username" to user.username, "email" to user.email)
    )

    route("POST", "/api/send-verification-code/") { call ->
        val email = call.str("email").orEmpty()
        if (!email.contains('@')) return@route Reply.json(mapOf("success" to false, "error" to "邮箱格式不正确"), 400)
        if (store.findLogin(email) != null) return@route Reply.json(mapOf("success" to false, "error" to "该邮箱已注册"), 400)
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[email.lowercase()] = PendingCode(code)
        println("[stub] verification code for $email: $code")
        Reply.json(mapOf("success" to true, "message" to "验证码已发送"))
    }

    route("POST", "/api/verify-email-and-register/") { call ->
        val body = call.json()
        fun f(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val email = f("email")
        when {
            codes[email.lowercase()]?.code != f("verification_code") ->
                Reply.json(mapOf("success" to false, "error" to "验证码错误"), 400)
            f("username").isBlank() || f("password").isBlank() ->
                Reply.json(mapOf("success" to false, "error" to "用户名和密码不能为空"), 400)
            store.findLogin(f("username")) != null ->
                Reply.json(mapOf("success" to false, "error" to "用户名已存在"), 400)
            else -> {
                codes.remove(email.lowercase())
                val user = store.addUser(f("username"), email, f("password"), f("wechat"))
                Reply.json(mapOf("success" to true, "user_id" to user.id))
            }
        }
    }

    route("POST", "/api/token/") { call ->
        val user = store.findLogin(call.str("username").orEmpty())
        if (user == null || user.password == null || user.password != call.str("password"))
            Reply.error(400, "用户名或密码错误")
        else authReply(user)
    }

    route("POST", "/api/auth/guest/") { call ->
        val deviceId = call.str("device_id").orEmpty()
        if (deviceId.isBlank()) return@route Reply.error(400, "device_id required")
        val name = "guest_$deviceId"
        val user = store.findLogin(name) ?: store.addUser(name, "", null, guest = true)
        authReply(user)
    }

    route("POST", "/api/auth/logout/") { call ->
        call.headers["authorization"]?.removePrefix("Token ")?.let { t -> store.users.values.forEach { it.tokens.remove(t) } }
        Reply.json(mapOf("success" to true))
    }

    authed("GET", "/api/onboarding/status/") { _, user ->
        val state = user.area("onboarding") { Onboarding() }
        Reply.json(mapOf("completed" to state.completed, "has_skipped" to false, "should_show_tutorial" to !state.completed))
    }

    authed("POST", "/api/onboarding/submit/") { call, user ->
        val state = user.area("onboarding") { Onboarding() }
        state.source = call.str("source")
        state.completed = true
        Reply.json(mapOf("success" to true))
    }
}
