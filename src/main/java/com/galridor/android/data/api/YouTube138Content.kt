/*
 * One entry of YouTube138Response contents; its video is nullable.
 */
package com.galridor.android.data.api

data class YouTube138Content(
    val video: YouTube138Video?
)
