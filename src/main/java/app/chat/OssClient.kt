/*
 * Uploads a file to an OSS bucket using temporary STS credentials. requireToken serves cached
 * credentials from the private "oss_token" preferences while they remain valid. Otherwise it
 * fetches new ones with a signed GET and caches them. uploadFile waits first for the credentials
 * and then for the file data, builds a client and starts an asynchronous put. Its promise resolves
 * with the running task, while progress, success and failure reach the caller only through the
 * callbacks.
 */
package app.chat

import android.content.Context
import android.util.Log
import audio.RxPromise
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.OSSClient
import core.CacheActivity
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * All members live in the companion object; the only state they share is the "oss_token"
 * preferences, holding keys ak, as, token and expire.
 */
class OssClient {
    companion object {
        /**
         * The signed input is the epoch-seconds timestamp followed by a fresh UUID, and both go
         * out unchanged as x-time and x-udid, so the signed string can be rebuilt from the
         * headers.
         */
        fun buildSignedHeaders(): Headers {
            val nonce = UUID.randomUUID().toString()
            val timestamp = System.currentTimeMillis() / 1000

            val cacheActivity = CacheActivity.getInstance()
            val sign = cacheActivity.getSigner().sign(timestamp.toString() + nonce)

            return Headers.headersOf(
                "x-time", timestamp.toString(),
                "x-udid", nonce,
                "x-sign", sign
            )
        }

        fun buildObjectKey(fileName: String): String {
            // The suffix is the text after the last dot, so "a.tar.gz" gives "gz". A name without
            // a dot becomes its own suffix, so "voice" gives "<date>/<uuid>.voice".
            val suffix = fileName.split(".").last()
            val fileKey = UUID.randomUUID().toString()
            // The date prefix is year/month/day, formatted in the device's default time zone.
            val date = SimpleDateFormat("yyyy/MM/dd").format(Date())
            return "$date/$fileKey.$suffix"
        }

        /**
         * 申请上传用的oss token
         */
        fun requireToken(context: Context) = RxPromise<Array<String>, Throwable>{
                // The resolved array is ordered access key id, secret, then security token, and
                // uploadFile reads it by index.
                resolve, reject ->

            // 指定应用私有存储（安全）
            val sharedPrefs = context.getSharedPreferences("oss_token", Context.MODE_PRIVATE)

            // 检查token是否存在且未过期
            val hasToken = sharedPrefs.contains("token")
            // Expire is stored in epoch seconds; when it is missing it reads as 0, which forces a
            // fetch.
            val expire = sharedPrefs.getLong("expire", 0L)

            // Cached credentials are reused only with more than 600 seconds left. For example,
            // with expire 10000 and now 9300, 700 seconds remain and the cache is used; at now
            // 9500 only 500 remain and new credentials are fetched.
            if (hasToken && expire > (System.currentTimeMillis() / 1000) + 600) {
                println("到期时间：" + sharedPrefs.getLong("expire", 0L))
                // Token 有效，使用它做后续操作
                resolve(
                    arrayOf(
                        sharedPrefs.getString("ak", "")!!, sharedPrefs.getString("as", "")!!, sharedPrefs.getString("token", "")!!
                    )
                )
            } else {
                // Token 不存在或已过期，重新获取
                val resStr = OkHttpClient.Builder()
                    .build()
                    .newCall(
                        Request.Builder()
                            .headers(buildSignedHeaders())
                            .url(ServerSetting.url("https://company.example/api/createToken"))
                            .get()
                            .build()
                    )
                    .execute().body?.string() ?: ""

                // execute() above blocks the calling thread. An absent body becomes "", and
                // JSONObject throws on that.
                val res = JSONObject(resStr)

                // Only a numeric code equal to 200 matches; a string "200" does not.
                if (res.get("code") == 200) { // 成功
                    val editor = sharedPrefs.edit()
                    val dt = res.get("data") as JSONObject
                    // Each value is resolved and also queued in the editor, and the editor is
                    // committed after resolve.
                    val ak = dt.getString("AccessKeyId").also { editor.putString("ak", it) }
                    val `as` = dt.getString("AccessKeySecret").also { editor.putString("as", it) }
                    val token = dt.getString("SecurityToken").also { editor.putString("token", it) }
                    resolve(
                        arrayOf(ak, `as`, token)
                    )
                    // The expiry is set to the local time plus 3600 seconds rather than taken from
                    // the response. apply() writes it asynchronously.
                    editor.putLong("expire", (System.currentTimeMillis() / 1000) + 3600).apply()
                } else reject(RuntimeException(res.get("msg") as String))
            }
        }

        /**
         * 上传文件到OSS
         * @param context 上下文
         * @param fileName 文件名
         * @param objectData 文件数据
         * @param onStart 上传开始事件回调
         * @param onSuccess 上传成功事件回调，返回文件存储路径
         * @param onFailure 上传失败事件回调
         * @param onProgress 上传进度事件回调，返回进度百分比
         */
        fun uploadFile(
            context: Context,
            fileName: String,
            objectData: RxPromise<String, Throwable>,
            onProgress: ((Int) -> Unit)? = null,
            onStart: (() -> Unit)? = null,
            onSuccess: ((String) -> Unit)? = null,
            onFailure: ((String) -> Unit)? = null
        ) = RxPromise.deferred<OSSAsyncTask<*>, Throwable> {
            // Credentials come first and the file data second; a rejection of either goes to
            // reject.
            resolve, reject ->

            requireToken(context).onResolve { token: Array<String> ->

                // 构造认证信息
                val credentialsProvider = OSSStsTokenCredentialProvider(
                    token[0],   // AccessKeyId
                    token[1],   // AccessKeySecret
                    token[2]    // SecurityToken
                )

                // 初始化OSS客户端
                val ossClient = OSSClient(
                    context,
                    ServerSetting.url("https://oss-cn-hangzhou.aliyuncs.com"), // OSS 区域端点（例如：oss-cn-hangzhou）
                    credentialsProvider // 认证信息提供者
                )

                // 构造上传请求
                val objectId = buildObjectKey(fileName) // 生成唯一文件id
                // onStart fires before objectData resolves, so it can fire even when the data
                // later fails.
                onStart?.invoke()  // 回调开始事件
                objectData.onResolve { file ->
                    val put = PutObjectRequest(
                        "yfoo-voice-meet", // 存储空间名称
                        objectId, // 文件在 OSS 中的路径
                        file
                    )

                    // 设置上传进度回调（可选）
                    put.setProgressCallback { request, currentSize, totalSize ->
                        // 计算并回调进度
                        val progress = (currentSize.toFloat() / totalSize * 100).toInt()
                        // The percentage is truncated, so 512 of 2048 bytes gives 25 and 1023 of
                        // 2048 gives 49.
                        onProgress?.invoke(progress)
                    }

                    // 执行异步上传
                    val task = ossClient.asyncPutObject(put, object: OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onFailure(
                            request: PutObjectRequest?,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            // Each non-null exception invokes onFailure separately, so a failure
                            // that carries both calls it twice.
                            clientException?.let { onFailure?.invoke(it.toString()) }
                            serviceException?.let { onFailure?.invoke(it.toString()) }
                        }

                        // The caller receives objectId, the bucket-relative key from
                        // buildObjectKey, not a URL.
                        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                            Log.d("PutObject", "UploadSuccess")
                            Log.d("ETag", result.getETag())
                            Log.d("RequestId", result.getRequestId())
                            // 返回OSS上的文件存储路径
                            onSuccess?.invoke(objectId)
                        }
                    })

                    // Resolving happens right after the upload starts, which lets callers hold the
                    // task before it finishes.
                    resolve(task)
                }.onReject(reject)
            }.onReject(reject)
        }
    }
}
