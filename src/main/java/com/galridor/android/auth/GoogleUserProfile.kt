/*
 * Holds the signed-in user's id, name, email and optional photo URL.
 */
package com.galridor.android.auth

data class GoogleUserProfile(
    val id: String,
    val name: String,
    val email: String,
    val imageUrl: String?
)
