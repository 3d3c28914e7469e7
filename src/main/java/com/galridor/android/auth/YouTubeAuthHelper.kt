/*
 * Fetches an OAuth 2.0 access token with read-only YouTube scope for a given Google account email
 * through GoogleAuthUtil, and can remove a token from GoogleAuthUtil's cache. Both methods switch
 * to Dispatchers.IO because the GoogleAuthUtil calls block. getYouTubeAccessToken never throws to
 * its caller and returns every outcome as a Result, while clearToken only logs a failure and
 * returns normally.
 */
package com.galridor.android.auth

import android.content.Context
import android.util.Log
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * YouTube認証ヘルパー
 * メールアドレスを使って
 * YouTube Data APIアクセス用のOAuth 2.0 Access Tokenを取得
 */
class YouTubeAuthHelper(private val context: Context) {

    companion object {
        private const val TAG = "YouTubeAuthHelper"
    }

    /**
     * YouTube Data APIのOAuth 2.0 Access Tokenを取得
     *
     * @param email ユーザーのGoogleアカウントのメールアドレス
     * @return Result<String> 成功時はAccess Token、失敗時は例外
     */
    suspend fun getYouTubeAccessToken(email: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "🔑 开始获取YouTube AccessToken for: $email")

            // OAuth 2.0スコープ
            val scope = "oauth2:https://www.googleapis.com/auth/youtube.readonly"

            // GoogleAuthUtilを使用してAccess Tokenを取得（IOスレッドで実行）
            val token = GoogleAuthUtil.getToken(context, email, scope)

            // An empty token is turned into a failure, so a successful Result always holds a
            // non-empty string.
            if (token.isNotEmpty()) {
                Log.d(TAG, "✅ 成功获取YouTube AccessToken")
                Log.d(TAG, "📏 Token长度: ${token.length}")
                Result.success(token)
            } else {
                Log.e(TAG, "❌ 获取到的token为空")
                Result.failure(Exception("Empty access token"))
            }

        } catch (e: IOException) {
            // ネットワークエラー
            Log.e(TAG, "❌ 网络错误，获取token失败", e)
            // The network and auth errors are rewrapped as plain Exception with a prefixed
            // message, so callers see only the message and the original exception appears only in
            // the log.
            Result.failure(Exception("Network error: ${e.message}"))

        } catch (e: GoogleAuthException) {
            // Google認証エラー
            Log.e(TAG, "❌ 认证错误，获取token失败: ${e.message}", e)
            Result.failure(Exception("Auth error: ${e.message}"))

        } catch (e: Exception) {
            // その他のエラー
            Log.e(TAG, "❌ 未知错误，获取token失败", e)
            // The general catch must stay last, or the two specific handlers above would never
            // run; anything else passes through unchanged.
            Result.failure(e)
        }
    }

    /**
     * Access Tokenのキャッシュをクリア
     *
     * @param token クリアするAccess Token
     */
    suspend fun clearToken(token: String) = withContext(Dispatchers.IO) {
        try {
            // A failure here is only logged, so the caller cannot tell whether the token was
            // removed.
            GoogleAuthUtil.clearToken(context, token)
            Log.d(TAG, "✅ Token缓存已清除")
        } catch (e: Exception) {
            Log.e(TAG, "❌ 清除token失败", e)
        }
    }
}
