package com.galridor.android.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户信息模型
 */
@Parcelize
data class User(
    val id: Int,
    val username: String,
    val email: String,
    val isAuthenticated: Boolean = false
) : Parcelable
