/*
 * Formatting, colour blending and JSON helpers.
 */
package com.alletia.skotlinextensions

import androidx.core.graphics.ColorUtils

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Uses a new formatter per call in the default locale.
 */
fun Date.toString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/**
 * Blends two colours: fraction 1 gives this colour, 0 gives other.
 */
fun Int.mixColor(other: Int, fraction: Float): Int = ColorUtils.blendARGB(other, this, fraction)

/**
 * A null receiver gives the text "null".
 */
fun Any?.getJson(): String = Gson().toJson(this)
