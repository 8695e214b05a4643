/*
 * Groups three read-only strings into one value, compared and hashed by all three fields.
 */
package com.alletia.schat.model

data class ChatTarget(val id_user: String, val airlaunchId: String, val nickname:String)
