package com.alletia.mobappiteachers.datamanager.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills name from the JSON key strName; other fields use their own names.
 */
data class Course (
    var id : Int,
    @SerializedName("strName") var name: String,
    var badge: Int
)
