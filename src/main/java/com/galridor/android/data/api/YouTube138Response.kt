package com.galridor.android.data.api

// YouTube138 response model
data class YouTube138Response(
    val contents: List<YouTube138Content>?
)
