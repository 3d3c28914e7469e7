/*
 * Stores the signed-in session (access and refresh tokens, user id, name and type) in one private
 * SharedPreferences file, and exposes it both as direct reads and as Flows. Writes go through
 * saveUserSession and clearUserSession, which commit synchronously. Each commit fires the change
 * listener that observe registers, so collectors of accessToken and getUserInfo re-read the file.
 * Because the file name is fixed, every instance sees the same data.
 */
package com.galridor.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 用户会话存储：所有实例共用同一个 SharedPreferences 文件
 */
class UserPreferencesRepository(context: Context) {

    data class UserInfo(
        val userId: String?,
        val username: String?,
        val email: String?,
        val userType: String?
    )

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val accessToken: Flow<String?> = observe { it.getString(KEY_ACCESS_TOKEN, null) }

    suspend fun getAccessToken(): String? = getAuthToken()

    fun getAuthToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    suspend fun saveUserSession(
        accessToken: String,
        refreshToken: String,
        userId: String,
        username: String,
        userType: String
    ) {
        // commit() writes on the calling thread, and its Boolean result is ignored; the listeners
        // in observe then fire once for each changed key.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, username)
            .putString(KEY_USER_TYPE, userType)
            .commit()
    }

    suspend fun clearUserSession() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_USERNAME)
            .remove(KEY_USER_TYPE)
            .commit()
    }

    /** userType 保存的是邮箱（见 AuthRepository），所以 email 取自同一个值 */
    fun getUserInfo(): Flow<UserInfo?> = observe {
        // A missing or empty access token counts as signed out, so null is emitted even if the
        // user id or name are still stored.
        if (it.getString(KEY_ACCESS_TOKEN, null).isNullOrEmpty()) null
        else UserInfo(
            userId = it.getString(KEY_USER_ID, null),
            username = it.getString(KEY_USERNAME, null),
            email = it.getString(KEY_USER_TYPE, null),
            userType = it.getString(KEY_USER_TYPE, null)
        )
    }

    /**
     * Emits the current value first, then re-reads after every key change; distinctUntilChanged
     * drops equal results, so one commit touching five keys yields at most one new value.
     */
    private fun <T> observe(read: (SharedPreferences) -> T): Flow<T> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, _ -> trySend(read(p)) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(read(prefs))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    companion object {
        private const val PREFS_NAME = "user_preferences"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_USER_TYPE = "user_type"
    }
}
