/*
 * Base activity that gives subclasses a main-thread Handler, created on first use.
 */
package com.alletia.mobappiteachers.helpers

import android.os.Handler

import com.alletia.sbaseobjects.objects.SFragmentActivity

open class TeachersActivity : SFragmentActivity() {
    val handler by lazy { Handler(mainLooper) }
}
