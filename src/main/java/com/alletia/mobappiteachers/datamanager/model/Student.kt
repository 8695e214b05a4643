package com.alletia.mobappiteachers.datamanager.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads code and name from the JSON keys strCode and strName.
 */
data class Student(
    var id: Int,
    var courseId: Int,
    @SerializedName("strCode")
    var code: String,
    var badge: Int,
    @SerializedName("strName")
    var name: String) {}
