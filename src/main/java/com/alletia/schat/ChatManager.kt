package com.alletia.schat

import com.alletia.skotlinextensions.dlog

/**
 * Passes a fixed "ChatManager" argument to the library dlog, so callers do not supply one.
 */
fun String.dlog() = dlog("ChatManager")
