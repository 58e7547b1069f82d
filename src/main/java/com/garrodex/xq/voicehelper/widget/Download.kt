/*
 * Contract for downloading a URL to a local path, with optional start, progress, success and
 * failure callbacks.
 */
package com.garrodex.xq.voicehelper.widget

abstract class Download {
    abstract fun download(
        url: String,
        dist: String,
        onStart: (() -> Unit)? = null,
        onProgress: ((Int) -> Unit)? = null,
        onSuccess: ((String) -> Unit)? = null,
        onFail: ((String) -> Unit)? = null
    )
}
