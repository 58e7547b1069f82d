/*
 * Downloads a URL to a local file path on a background thread using a blocking OkHttp call. Every
 * callback is posted to the main thread: onStart once the response status is successful,
 * onProgress as a percentage while bytes are copied, then onSuccess with the file path. Any
 * exception, including a non-success status, ends the download in onFail with the exception text.
 */
package com.garrodex.xq.voicehelper.widget

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

open class UrlDownload: Download() {
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()
    /**
     * This handler is bound to the main looper, so the callbacks can touch the UI even though the
     * transfer runs on a worker thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun download(
        url: String,
        dist: String,
        onStart: (()->Unit)?,
        onProgress:((Int)->Unit)?,
        onSuccess:((String)->Unit)?,
        onFail:((String)->Unit)?
    ) {
        // 创建请求
        thread {
            try {
                val request = Request.Builder()
                    .url(url)
                    .build()
                // 同步请求
                val response = okHttpClient.newCall(request).execute()

                // 检查响应状态码
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("文件下载失败: ${response.message}")
                }
                // onStart fires only after a successful status, so a rejected request goes
                // straight to onFail.
                handler.post { onStart?.invoke() }
                // 获取响应体（Body）的内容长度
                val responseBody = response.body ?: throw IOException("响应体为空")
                val contentLength = responseBody.contentLength()
                // 保存文件
                responseBody.byteStream().use { inputStream ->
                    FileOutputStream(dist).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        var totalBytesRead: Long = 0

                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead
                            // 解析 progress 百分比; a body of unknown length (-1) reports none
                            if (contentLength > 0) {
                                // The percentage is taken from the bytes written so far. For
                                // example, 1024 of 2048 bytes gives 50.
                                val progress = (100 * totalBytesRead / contentLength).toInt()
                                handler.post { onProgress?.invoke(progress) }
                            }
                        }
                    }
                }
                handler.post { onSuccess?.invoke(dist) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, including an IOException from the status check or an empty body, is
                // reported as the exception's toString().
                handler.post { onFail?.invoke(e.toString()) }
            }
        }
    }
}
