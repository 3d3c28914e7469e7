// Stand-in for the app backend's account, quota and update-check calls (see StubServer.kt):
// change or set the password, ask whether one is set, edit username and e-mail, delete the account,
// the plan and quota of the signed-in user, and the latest Android release. Plans come only from the
// user's `subscriptionType` ("free" unless a test sets another); nothing here sells or grants one.
package com.galridor.stubs

import java.time.LocalDate
import java.time.ZoneOffset

/** Quota used this month by one user; the paid actions of other routes increase `used`. */
class Quota(var used: Int = 0)

/** The latest Android build the update check offers; the app itself is version 1 ("1.0.0"). */
class AppRelease(
    var versionCode: Int = 1,
    var versionName: String = "1.0.0",
    var releaseNotes: String = "",
    var fileSize: String = "",
    var required: Boolean = false
)

/** Monthly quota of each plan. */
private fun quotaLimit(plan: String): Int = when (plan) {
    "premium", "lifetime_premium" -> 500
    "ultra", "lifetime_ultra" -> 1000
    else -> 20
}

internal fun StubServer.accountRoutes() {
    fun ok(message: String, vararg extra: Pair<String, Any?>) =
        Reply.json(mapOf("success" to true, "message" to message, *extra))
    fun fail(status: Int, message: String) =
        Reply.json(mapOf("success" to false, "error" to message, "detail" to message), status)

    authed("GET", "/api/account/check-has-password/") { _, user ->
        Reply.json(mapOf("has_password" to (user.password != null)))
    }

    authed("POST", "/api/account/change-password/") { call, user ->
        val newPassword = call.str("new_password").orEmpty()
        val hadPassword = user.password != null
        when {
            hadPassword && call.str("old_password") != user.password -> fail(400, "当前密码错误")
            newPassword.length < 6 -> fail(400, "新密码至少6个字符")
            else -> {
                user.password = newPassword
                ok(if (hadPassword) "密码修改成功" else "密码设置成功")
            }
        }
    }

    authed("POST", "/api/account/update-profile/") { call, user ->
        val username = call.str("username")?.trim() ?: user.username
        val email = call.str("email")?.trim() ?: user.email
        fun taken(name: String) = store.findLogin(name)?.let { it.id != user.id } == true
        when {
            username.isBlank() -> fail(400, "用户名不能为空")
            email.isNotEmpty() && !email.contains('@') -> fail(400, "邮箱格式不正确")
            taken(username) -> fail(400, "用户名已存在")
            email.isNotEmpty() && taken(email) -> fail(400, "该邮箱已注册")
            else -> {
                user.username = username
                user.email = email
                ok("资料已更新", "username" to username, "email" to email)
            }
        }
    }

    authed("POST", "/api/account/delete/") { _, user ->
        store.deleteUser(user)
        ok("账户已删除")
    }

    authed("GET", "/api/quota/info/") { _, user ->
        val plan = user.subscriptionType
        val used = user.area("quota") { Quota() }.used
        val limit = quotaLimit(plan)
        val reset = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1)
        Reply.json(
            mapOf(
                "is_premium" to (plan != "free"),
                "subscription_type" to plan,
                "quota_used" to used,
                "quota_limit" to limit,
                "total_system_api_used" to used,
                "quota_info" to mapOf("total" to limit),
                "quota_reset_date" to "${reset}T00:00:00Z",
                "lifetime_member_number" to if (plan.startsWith("lifetime_")) user.id.toString() else null
            )
        )
    }

    route("GET", "/api/app/check-update/") { call ->
        val release = store.shared("appRelease") { AppRelease() }
        Reply.json(
            mapOf(
                "version_code" to release.versionCode,
                "version_name" to release.versionName,
                "download_url" to "${call.server.baseUrl}/downloads/galridor-${release.versionName}.apk",
                "release_notes" to release.releaseNotes,
                "file_size" to release.fileSize,
                "required" to release.required
            )
        )
    }
}
