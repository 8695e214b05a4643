/*
 * Fields and reactions shared by web service responses, with null-tolerant checks for success and
 * message.
 */
package com.alletia.tools

/**
 * Base of the web service responses. Gson may build subclasses without running any constructor,
 * so the reaction lists are created on first use.
 */
open class BaseResponse {

    /**
     * Stays 0 unless assigned.
     */
    var httpCode: Int = 0

    var httpMessage: String? = null

    val message: String? = null

    /**
     * Transient fields are skipped by Gson in both directions.
     */
    @Transient
    private var codeReactions: MutableList<HttpCodeReaction>? = null

    @Transient
    private var textReactions: MutableList<MessageReaction>? = null

    /**
     * Created on first access and then reused.
     */
    val httpCodeReactions: MutableList<HttpCodeReaction>
        get() = codeReactions ?: mutableListOf<HttpCodeReaction>().also { codeReactions = it }

    val messageReactions: MutableList<MessageReaction>
        get() = textReactions ?: mutableListOf<MessageReaction>().also { textReactions = it }
}

class HttpCodeReaction(val code: Int, private val onReact: (Int) -> Unit) {
    fun react(code: Int) = onReact(code)
}

class MessageReaction(val message: String, private val onReact: (String?) -> Unit) {
    fun react(message: String?) = onReact(message)
}

/**
 * True for 2xx only: 204 gives true, 302 gives false, and a null response gives false.
 */
val BaseResponse?.safeIsOk: Boolean
    get() = this != null && httpCode in 200..299

fun BaseResponse?.safeMessage(default: String): String =
    this?.message?.takeIf { it.isNotBlank() } ?: default
