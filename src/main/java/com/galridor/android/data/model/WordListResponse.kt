package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/** Paginated word list response. */
data class WordListResponse(
    @SerializedName("words")               val words: List<Word>,
    @SerializedName("total_words")         val totalWords: Int,
    @SerializedName("favorite_words_count") val favoriteWordsCount: Int,
    @SerializedName("current_page")        val currentPage: Int,
    @SerializedName("total_pages")         val totalPages: Int,
    @SerializedName("has_next")            val hasNext: Boolean,
    @SerializedName("has_previous")        val hasPrevious: Boolean
)
