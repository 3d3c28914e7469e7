// Stand-in for the app backend's sign-in calls (see StubServer.kt): e-mail codes (printed on the
// console instead of mailed), registration, login by username or e-mail, guest login, logout,
// password reset (the galridor://reset-password link is printed instead of mailed) and the
// onboarding survey.
package com.galridor.stubs

import kotlin.random.Random

internal class PendingCode(val code: String)

/** A reset link sent for one user; `uid` and `token` are the link's query values. */
internal class PasswordReset(val uid: String, val token: String, val userId: Int)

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

    val resets = store.shared("passwordResets") { java.util.concurrent.ConcurrentHashMap<String, PasswordReset>() }

    route("POST", "/api/send-password-reset-email/") { call ->
        val user = store.findLogin(call.str("email").orEmpty())?.takeIf { it.email.isNotEmpty() }
            ?: return@route Reply.json(mapOf("success" to false, "error" to "该邮箱未注册"), 400)
        val reset = PasswordReset(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(user.id.toString().toByteArray()),
            java.util.UUID.randomUUID().toString().replace("-", ""), user.id)
        resets[user.email.lowercase()] = reset
        println("[stub] reset link for ${user.email}: galridor://reset-password?uid=${reset.uid}&token=${reset.token}")
        Reply.json(mapOf("success" to true, "message" to "重置邮件已发送，请查收邮箱"))
    }

    route("POST", "/api/reset-password/") { call ->
        val entry = resets.entries.firstOrNull { it.value.uid == call.str("uid") && it.value.token == call.str("token") }
        val password = call.str("new_password").orEmpty()
        val user = entry?.let { store.users[it.value.userId] }
        when {
            user == null -> Reply.json(mapOf("success" to false, "error" to "重置链接无效或已过期"), 400)
            password.isBlank() -> Reply.json(mapOf("success" to false, "error" to "新密码不能为空"), 400)
            else -> {
                resets.remove(entry.key)
                user.password = password
                user.tokens.clear()
                Reply.json(mapOf("success" to true, "message" to "密码已重置，请使用新密码登录"))
            }
        }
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
