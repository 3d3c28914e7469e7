/*
 * Plain data record whose six String fields all default to empty strings.
 */
package com.galridor.android.ui.sentence

data class SentenceItem(
    val id: String = "",
    val text: String = "",
    val translation: String = "",
    val videoTitle: String = "",
    val videoUrl: String = "",
    val timestamp: String = ""
)
