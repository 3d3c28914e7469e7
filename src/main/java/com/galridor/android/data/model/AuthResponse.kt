/*
 * Holds the token, numeric user id, username and email from authentication, and implements
 * Parcelable so the object can pass between Android components.
 */
package com.galridor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class AuthResponse(
    val token: String,
    val user_id: Int,
    val username: String,
    val email: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; each !! throws if a string
     * reads back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeInt(user_id)
        parcel.writeString(username)
        parcel.writeString(email)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthResponse> {
        override fun createFromParcel(parcel: Parcel): AuthResponse = AuthResponse(parcel)
        override fun newArray(size: Int): Array<AuthResponse?> = arrayOfNulls(size)
    }
}
