package com.garrodex.xq.voicehelper.widget

import android.util.TypedValue
import com.garrodex.xq.pusher2.BaseApplication

/**
 * Converts [dp] dp to pixels with the app's display density.
 */
fun getDp(dp: Int): Int {
    val metrics = BaseApplication.appContext.resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
}

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)
