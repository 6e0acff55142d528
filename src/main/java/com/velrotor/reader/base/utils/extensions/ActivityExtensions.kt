/*
 * Hides the soft keyboard using the window token of the focused view, or of the decor view when
 * nothing has focus.
 */
package com.velrotor.reader.base.utils.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val view = currentFocus ?: window.decorView
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}
