/*
 * Adds a key phrase from the grammar analysis to the user's saved phrases, or deletes one by its
 * text, through phraseApiService. The outcome is handed to onResult on Dispatchers.Main. Both
 * functions follow the same steps: read the access token, stop before any network call if it is
 * missing, send the request with a "Token " authorization prefix, then pick one of several small
 * block objects built around onResult. There are separate blocks for the no-token, success,
 * failure and exception outcomes.
 */
package com.galridor.android.ui.video.components

import android.util.Log
import com.galridor.android.data.api.AddPhraseFromGrammarRequest
import com.galridor.android.data.api.ApiConfig
import com.galridor.android.data.api.DeletePhraseByTextRequest
import com.galridor.android.data.model.KeyPhrase
import com.galridor.android.data.repository.UserPreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 把语法分析中的关键短语加入"我的短语"，结果在主线程回报
 */
internal suspend fun addPhraseFromGrammar(
    phrase: KeyPhrase,
    sentence: String,
    subtitleId: Int?,
    repository: UserPreferencesRepository,
    onResult: (Boolean) -> Unit
) {
    try {
        val token = repository.getAccessToken()
        // A null or empty token ends the call here, so no request is sent without credentials.
        if (token.isNullOrEmpty()) {
            withContext(Dispatchers.Main, AddPhraseFromGrammarReportFalseNoToken(onResult))
            return
        }
        val request = AddPhraseFromGrammarRequest(
            phraseText = phrase.phraseText,
            originalPhrase = phrase.originalPhrase,
            phraseType = phrase.phraseType,
            difficulty = phrase.difficulty,
            chineseMeaning = phrase.chineseMeaning,
            sentence = sentence,
            subtitleId = subtitleId
        )
        val response = ApiConfig.phraseApiService.addPhraseFromGrammar("Token $token", request)
        // Success needs both a 2xx status and success == true in the body. A missing body or a
        // false flag takes the failure branch, where the logged message may print as null.
        if (response.isSuccessful && response.body()?.success == true) {
            Log.d("GrammarAnalysis", "✅ 短语已添加: ${phrase.phraseText}")
            withContext(Dispatchers.Main, AddPhraseFromGrammarReportTrue(onResult))
        } else {
            Log.e("GrammarAnalysis", "❌ 添加短语失败: ${response.code()} ${response.body()?.message}")
            withContext(Dispatchers.Main, AddPhraseFromGrammarReportFalse(onResult))
        }
    } catch (e: Exception) {
        // Exceptions from the token read, the request or body parsing end here. They are logged,
        // and onResult still gets a reply through the error block.
        Log.e("GrammarAnalysis", "❌ 添加短语异常", e)
        withContext(Dispatchers.Main, AddPhraseFromGrammarReportFalseOnError(onResult))
    }
}

/**
 * 按短语文本从"我的短语"中删除，结果在主线程回报
 */
internal suspend fun deletePhraseByText(
    phrase: KeyPhrase,
    repository: UserPreferencesRepository,
    onResult: (Boolean) -> Unit
) {
    try {
        val token = repository.getAccessToken()
        if (token.isNullOrEmpty()) {
            withContext(Dispatchers.Main, DeletePhraseReportFalseNoToken(onResult))
            return
        }
        // The phrase is identified only by phraseText. No sentence or subtitle id is sent, unlike
        // the add request.
        val response = ApiConfig.phraseApiService.deletePhraseByText("Token $token", DeletePhraseByTextRequest(phrase.phraseText))
        if (response.isSuccessful && response.body()?.success == true) {
            Log.d("GrammarAnalysis", "✅ 短语已删除: ${phrase.phraseText}")
            withContext(Dispatchers.Main, DeletePhraseReportTrue(onResult))
        } else {
            Log.e("GrammarAnalysis", "❌ 删除短语失败: ${response.code()} ${response.body()?.message}")
            withContext(Dispatchers.Main, DeletePhraseReportFalse(onResult))
        }
    } catch (e: Exception) {
        Log.e("GrammarAnalysis", "❌ 删除短语异常", e)
        // The exception is logged and then reported as false through
        // DeletePhraseReportFalseOnError, so onResult is called even when the request throws.
        withContext(Dispatchers.Main, DeletePhraseReportFalseOnError(onResult))
    }
}
