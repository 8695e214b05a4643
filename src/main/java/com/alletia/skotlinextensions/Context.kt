/*
 * Context, Intent and Activity shortcuts for colours, density conversion, task flags and delayed
 * finishing.
 */
package com.alletia.skotlinextensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import kotlin.math.roundToInt

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.color(@ColorRes id: Int): Int = getColorCompat(id)

/**
 * For example, 16 dp at density 2.625 gives 42 px.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/**
 * Makes the started activity the only one in a new task.
 */
fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

fun Activity.finishDelayed(millis: Long) {
    // Posted to the main looper, so finish runs on the UI thread after millis.
    Handler(Looper.getMainLooper()).postDelayed({ finish() }, millis)
}
