/*
 * Wraps the stats under a JSON key named "stats", matched by the property name.
 */
package com.galridor.android.data.model

data class AnkiStatsResponse(
    val stats: AnkiStats
)
