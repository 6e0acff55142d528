package com.velrotor.reader.base.view

import android.view.View
import android.widget.TextView

class CheckModuleTitle {
    /** Shows the title, or hides the view when there is none. */
    fun check(title: String?, textView: TextView) {
        if (title.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.text = title
            textView.visibility = View.VISIBLE
        }
    }
}
