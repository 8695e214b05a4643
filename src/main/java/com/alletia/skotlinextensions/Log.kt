/*
 * Debug and error logging helpers that take the tag last.
 */
package com.alletia.skotlinextensions

import android.util.Log

fun dlog(message: String, tag: String) {
    Log.d(tag, message)
}

// Same JVM signature as dlog(message, tag) above, hence its own JVM name.
@JvmName("dlogThis")
fun String.dlog(tag: String) {
    dlog(this, tag)
}

fun elog(throwable: Throwable, tag: String) {
    // Falls back to toString when there is no localized message.
    Log.e(tag, throwable.localizedMessage ?: throwable.toString(), throwable)
}
