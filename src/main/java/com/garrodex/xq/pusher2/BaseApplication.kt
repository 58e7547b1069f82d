package com.garrodex.xq.pusher2

import android.app.Application
import android.content.Context

/**
 * The application; it keeps the app context for code that has no other context at hand.
 */
class BaseApplication : Application() {
    companion object {
        lateinit var appContext: Context

        fun getContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}
