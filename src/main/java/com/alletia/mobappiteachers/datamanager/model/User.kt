/*
 * Gson-parsed user profile with read-only fields, not a Room entity; name, surname, mail and phone
 * come from str-prefixed JSON keys.
 */
package com.alletia.mobappiteachers.datamanager.model

import com.google.gson.annotations.SerializedName

data class User(
    val id: Int,
    @SerializedName("strName") val name: String,
    @SerializedName("strSurname") val surname: String,
    @SerializedName("strMail") val mail: String,
    val lang: String,
    val token: String,
    val idApp: Int,
    @SerializedName("strPhone")
    val phone: String
)
