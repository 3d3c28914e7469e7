/*
 * Wraps a single text value; YouTube138Video uses it for description, length and view-count
 * fields.
 */
package com.galridor.android.data.api

data class YouTube138Text(
    val text: String
)
