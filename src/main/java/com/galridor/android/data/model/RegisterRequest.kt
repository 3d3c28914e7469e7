package com.galridor.android.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Register request model
 */
@Parcelize
data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    @SerializedName("verification_code") val verificationCode: String,
    val wechat: String,
    @SerializedName("referral_code") val referralCode: String
) : Parcelable
