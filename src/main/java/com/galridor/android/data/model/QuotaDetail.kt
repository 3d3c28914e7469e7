/*
 * Carries the nullable quota total nested under QuotaResponse's quota_info key.
 */
package com.galridor.android.data.model

data class QuotaDetail(
    val total: Double?
)
