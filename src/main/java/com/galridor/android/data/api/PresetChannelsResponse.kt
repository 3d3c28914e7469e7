/*
 * Wraps preset channel data with a success flag from the server.
 */
package com.galridor.android.data.api

data class PresetChannelsResponse(
    val success: Boolean,
    val data: PresetChannelsData
)
