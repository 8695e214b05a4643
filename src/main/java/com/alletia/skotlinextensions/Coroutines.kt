package com.alletia.skotlinextensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block off the main thread (Dispatchers.IO).
 */
@OptIn(DelicateCoroutinesApi::class)
fun background(block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(Dispatchers.IO, block = block)

/**
 * Runs block on the main thread. The block has no receiver, so `this` stays the caller's.
 */
@OptIn(DelicateCoroutinesApi::class)
fun main(block: () -> Unit): Job =
    GlobalScope.launch(Dispatchers.Main) { block() }
