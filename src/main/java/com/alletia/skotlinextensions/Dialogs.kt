/*
 * Builds an OK dialog from a string.
 */
package com.alletia.skotlinextensions

import android.content.Context

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Shows this text in a dialog with an OK button.
 */
fun String.alertDialog(context: Context, cancelable: Boolean = true, onPositiveClick: (() -> Unit)? = null) {
    // The dialog shows at once, and OK calls onPositiveClick if one is given.
    AlertDialog.Builder(context)
        .setMessage(this)
        .setCancelable(cancelable)
        .positive(android.R.string.ok) { onPositiveClick?.invoke() }
        .show()
}

fun AlertDialog.Builder.positive(@StringRes text: Int, onClick: () -> Unit): AlertDialog.Builder =
    setPositiveButton(text) { _, _ -> onClick() }
