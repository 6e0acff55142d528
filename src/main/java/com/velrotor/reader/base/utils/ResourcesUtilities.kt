package com.velrotor.reader.base.utils

import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder

object ResourcesUtilities {
    /** The string with the publication term ("papers") filled in as its first argument. */
    fun getStringWithDefaultPublicationTerm(id: Int): String {
        val resources = ContextHolder.getInstance().appResources
        return resources.getString(id, resources.getString(R.string.papers))
    }
}
