/*
 * Checks a remote config for a newer app version and, when one exists, guides the user through a
 * dialog to download and install the APK. install fetches JSON from configUrl, parses it with the
 * caller's TypeToken and shows the dialog. url can be chained before install to change where the
 * config comes from. The returned promise resolves only when no update is needed or the update may
 * be skipped, so a forced update leaves it pending.
 */
package com.garrodex.xq.voicehelper.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import audio.RxPromise
import java.io.File
import kotlin.system.exitProcess

class ApkInstaller : Installer() {
    private var configUrl = "https://www.baidu.com"

    /**
     * The TypeToken carries the generic Config type to Gson, which cannot recover Response<Config>
     * on its own because of type erasure.
     */
    fun <Config> install(context: Context, token: TypeToken<Response<Config>>): RxPromise<Response<Config>, Throwable> {
        return RxPromise.create { resolve, reject ->
            Installer.requestGet(configUrl).onResolve { json ->
                println(json)
                val response: Response<Config> = Gson().fromJson(json, token.type)
                if (response.needUpdate) {
                    // When response.cancel is false, the dialog cannot be dismissed, and the
                    // neutral button reads as exit and ends the process, which forces the update.
                    AlertDialog.Builder(context).setTitle("有新版本：${response.versionName}").setMessage(response.message).setCancelable(response.cancel).setNeutralButton(if (response.cancel) "取消" else "退出") { _, _ ->
                        if (!response.cancel) {
                            exitProcess(0)
                        }
                    }.setPositiveButton("立即更新", null).setNegativeButton("网址更新", null).show().apply {
                        val positiveButton = getButton(AlertDialog.BUTTON_POSITIVE)
                        positiveButton.setOnClickListener { _ ->
                            positiveButton.isEnabled = false
                            // The APK is saved in the public Downloads folder as
                            // packageName-versionName.apk, so a versionName of 2.1 gives
                            // <packageName>-2.1.apk.
                            Installer.download(response.download, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + context.packageName + "-" + response.versionName + ".apk", onProgress = { percent ->
                                positiveButton.text = "已下载：$percent%"
                            }, onSuccess = { apk ->
                                positiveButton.isEnabled = true
                                positiveButton.text = "安装"
                                // From now on the button installs the saved file.
                                positiveButton.setOnClickListener { installApp(context, apk) }
                                installApp(context, apk)
                            }, onFail = {
                                positiveButton.isEnabled = true
                                Toast.makeText(context, "自动更新下载失败", Toast.LENGTH_SHORT).show()
                                startUrlWithBrowser(context, response.webUrl)
                            })
                        }
                        getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { _ ->
                            startUrlWithBrowser(context, response.webUrl)
                        }
                    }
                }
                if (!response.needUpdate || response.cancel) {
                    resolve(response)
                }
            }.onReject(reject)
        }
    }


    private fun file2Uri(context: Context, file: File?): Uri? {
        if (file == null) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "com.garrodex.xq.voicehelper.FileProvider", file)
        } else Uri.fromFile(file)
    }

    /**
     * NEW_TASK allows the installer activity to be started from a Context that is not an Activity.
     */
    private fun installApp(context: Context, apk: String) {
        val intent = Intent()
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(
            file2Uri(context, File(apk)),
            "application/vnd.android.package-archive"
        )
        context.startActivity(intent)
    }

    /**
     * Returns this so the call can be chained, as in ApkInstaller().url(x).install(context,
     * token).
     */
    fun url(url: String): ApkInstaller {
        configUrl = url
        return this
    }
}
