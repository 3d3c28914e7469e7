/*
 * Element of YouTube138SearchResponse contents; type is non-null, video nullable.
 */
package com.galridor.android.data.api

data class YouTube138SearchContent(
    val type: String,
    val video: YouTube138SearchVideo?
)
