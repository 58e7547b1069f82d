/*
 * Provides download and HTTP helpers for fetching installers, plus a browser launcher. The
 * companion shares one OkHttpClient that never follows redirects, so GET and POST results for a
 * 3xx reply are that reply's own body, while requestRedirect reports its target. Each request
 * helper wraps a blocking execute call in an RxPromise and resolves with a string.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import audio.RxPromise
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

open class Installer {


    companion object {

        // Redirects are not followed so that requestRedirect can read the Location header
        private val okHttpClient =
            OkHttpClient.Builder().followRedirects(false).build()

        fun apk(): ApkInstaller {
            return ApkInstaller()
        }

        // Tries the LanZou link first and falls back to the direct url when it fails
        fun download(download: DownloadData, dist: String, onStart: (() -> Unit)? = null, onProgress: ((Int) -> Unit)? = null, onSuccess: ((String) -> Unit)? = null, onFail: ((String) -> Unit)? = null) {
            // The caller's onFail is handed only to the UrlDownload attempt; the LanZou failure
            // message is dropped and only triggers the fallback to download.url with the same
            // destination and callbacks.
            LanZouDownload().download(download.lanzou, dist, onStart, onProgress, onSuccess, onFail = {
                UrlDownload().download(download.url, dist, onStart, onProgress, onSuccess, onFail)
            })
        }

        fun requestGet(url: String, header: Map<String, String>? = null): RxPromise<String, Throwable> {
            return RxPromise.creator { resolve, reject ->
                val req = Request
                    .Builder()
                    .url(url)
                // Null values are skipped, and header replaces any earlier value set for the same
                // name.
                header?.keys?.forEach {
                    val value = header[it]
                    if(value != null) {
                        req.header(it, value)
                    }
                }
                val request = req.get().build()
                val response = okHttpClient.newCall(request).execute()
                // A missing body resolves as an empty string instead of failing.
                val result = response.body?.string() ?: ""
                resolve(result)
            }
        }

        fun requestPost(url: String, data: String, header: Map<String, String>? = null): RxPromise<String, Throwable> {
            return RxPromise.creator { resolve, reject ->
                val req = Request
                    .Builder()
                    .url(url)
                header?.keys?.forEach {
                    val value = header[it]
                    if(value != null) {
                        req.header(it, value)
                    }
                }
                // The data string is sent as-is, so the caller must already have form-encoded it,
                // for example "a=1&b=2".
                val request = req.post(data.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val response = okHttpClient.newCall(request).execute()
                val result = response.body?.string() ?: ""
                resolve(result)
            }
        }

        // Resolves with the Location header of the response, or "" when there is none
        fun requestRedirect(url: String, headers: Map<String, String>? = null): RxPromise<String, Throwable> {
            return RxPromise.creator { resolve, reject ->
                val req = Request
                    .Builder()
                    .url(url)
                headers?.keys?.forEach {
                    val value = headers[it]
                    if(value != null) {
                        req.header(it, value)
                    }
                }
                val request = req.get().build()
                val response = okHttpClient.newCall(request).execute()
                val header = response.headers.toString()
                println(header)
                // OkHttp looks up header names case-insensitively, so a lowercase location header
                // is also found.
                val location = response.headers["Location"] ?: ""
                // The body is never read here, so closing the response releases its connection.
                response.close()
                resolve(location)
            }
        }

    }

    fun startUrlWithBrowser(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url))
        context.startActivity(intent)
    }
}
