package com.galridor.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * 结构化语法解析数据
 */
data class GrammarAnalysisData(
    @SerializedName("sentence_type") val sentenceType: String,
    @SerializedName("sentence_structures") val sentenceStructures: List<SentenceStructure>,
    @SerializedName("key_phrases") val keyPhrases: List<KeyPhrase>,
    @SerializedName("grammar_points") val grammarPoints: List<String>
)
