package com.velrotor.reader

import android.content.Context
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder

/**
 * The reader's application class; gives static access to the application context and its
 * resources.
 */
open class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        ContextHolder.init(this)
    }

    companion object {
        @JvmStatic
        fun getAppContext(): Context = ContextHolder.getInstance().context

        @JvmStatic
        fun getVR(): AppResources = ContextHolder.getInstance().appResources
    }
}
