package com.alletia.ssignalconfig.model

/**
 * The "code" and "value" of a notification's additional data.
 */
data class AirlaunchNotification(val code: String, val value: String)
