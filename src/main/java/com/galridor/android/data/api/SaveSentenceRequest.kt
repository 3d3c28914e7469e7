/*
 * Request body pairing sentence text with the numeric id of a subtitle.
 */
package com.galridor.android.data.api

data class SaveSentenceRequest(
    val subtitle_id: Int,
    val sentence: String
)
