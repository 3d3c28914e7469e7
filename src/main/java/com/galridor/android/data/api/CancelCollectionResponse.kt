/*
 * Holds a reply's success flag and message; Gson matches JSON keys by field name.
 */
package com.galridor.android.data.api

data class CancelCollectionResponse(
    val success: Boolean,
    val message: String
)
