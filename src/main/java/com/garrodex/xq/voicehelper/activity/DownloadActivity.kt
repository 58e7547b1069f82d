package com.garrodex.xq.voicehelper.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.chat.ServerSetting
import audio.ProjectManager
import audio.RxPromise
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.databinding.ActivityDownloadBinding
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Fetches the two recognition models (zip archives from the app's server) into the model folder,
 * with progress on each model's button; closes once both are there.
 */
@SuppressLint("SetTextI18n")
class DownloadActivity : AppCompatActivity() {
    lateinit var binding: ActivityDownloadBinding
    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applySystemBarInsets(v, insets)
        }
        binding.button1.setOnClickListener { download(binding.button1, "sherpa-onnx-punct-ct-transformer-zh-en-vocab272727-2024-04-12") }
        binding.button2.setOnClickListener { download(binding.button2, "sherpa-onnx-streaming-zipformer-small-bilingual-zh-en-2023-02-16") }
        binding.button3.setOnClickListener { finish() }
    }

    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun download(button: Button, name: String) {
        button.text = "下载中 0%"
        RxPromise.create<Boolean, Throwable> { resolve, _ ->
            val archive = File.createTempFile(name, ".zip", cacheDir)
            try {
                val request = Request.Builder().url(ServerSetting.url("https://company.example/model/$name.zip")).build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("HTTP ${response.code}")
                    }
                    val total = response.body!!.contentLength()
                    var read = 0L
                    var shown = 0L
                    response.body!!.byteStream().use { input ->
                        archive.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val count = input.read(buffer)
                                if (count == -1) break
                                output.write(buffer, 0, count)
                                read += count
                                // Only a changed percentage is posted to the button.
                                if (total > 0 && read * 100 / total != shown) {
                                    shown = read * 100 / total
                                    runOnUiThread { button.text = "下载中 $shown%" }
                                }
                            }
                        }
                    }
                }
                // The archive holds the model's folder, unpacked as is into the model folder.
                ZipInputStream(archive.inputStream()).use { zip ->
                    while (true) {
                        val entry = zip.nextEntry ?: break
                        val file = File(ProjectManager.modelDir, entry.name)
                        if (entry.isDirectory) {
                            file.mkdirs()
                        } else {
                            file.parentFile?.mkdirs()
                            file.outputStream().use { zip.copyTo(it) }
                        }
                    }
                }
            } finally {
                archive.delete()
            }
            resolve(ProjectManager.isModelReady())
        }.then { ready ->
            button.text = "下载完成"
            if (ready) {
                finish()
            }
        }.fail {
            button.text = "下载失败：${it.message}"
        }
    }
}
