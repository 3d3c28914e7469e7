/*
 * All three fields are nullable, so Gson leaves any key missing from the JSON as null.
 */
package com.galridor.android.data.api

import com.google.gson.annotations.SerializedName

data class DejaDefinitionResponse(
    @SerializedName("status")
    val status: String?,

    @SerializedName("definition")
    val definition: String?,

    @SerializedName("error")
    val error: String?
)
