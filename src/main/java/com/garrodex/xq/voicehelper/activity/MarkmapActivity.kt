/*
 * Renders the markdown passed in the launching intent's "text" extra as a mind map, inside a
 * WebView that loads a bundled asset page. The user can then export the map as an SVG file and
 * share it. Once the page finishes loading, MarkmapWebViewClient strips code fences from the text
 * and calls the page's setContent. The button runs JavaScript that sends the rendered markmap
 * element's inner markup to SvgDownloadBridge, which is registered as window.app. The bridge wraps
 * that markup in a standalone SVG, exports it through ProjectManager and passes the saved path to
 * shareFile.
 */
package com.garrodex.xq.voicehelper.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import audio.ProjectManager
import com.garrodex.xq.pusher2.R
import org.json.JSONObject
import java.io.File

class MarkmapActivity : AppCompatActivity() {

    @SuppressLint("MissingInflatedId", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 隐藏顶部状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        enableEdgeToEdge()
        setContentView(R.layout.activity_markmap)

        val webView = findViewById<WebView>(R.id.main)
        val webSettings = webView.settings;

        // 设置支持javascript脚本
        webSettings.javaScriptEnabled = true
        // The page and its scripts are loaded fresh each time rather than taken from the WebView
        // cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccessFromFileURLs = true // 允许 file URL 执行 JS 访问其他 file URL
        webSettings.allowUniversalAccessFromFileURLs = false

        // The name "app" must match the window.app call in the button's JavaScript. Only methods
        // marked @JavascriptInterface on the bridge can be called from the page.
        webView.addJavascriptInterface(SvgDownloadBridge(webView, this), "app")

        webView.webViewClient = MarkmapWebViewClient(webView, this)
        webView.webChromeClient = WebChromeClient()
        // Content is not set here. The page's setContent function only exists once this page has
        // loaded, so it is called from onPageFinished.
        webView.loadUrl("file:///android_asset/markmap/index.html")

        // 设置点击事件
        val btn = findViewById<TextView>(R.id.svgBtn)
        btn.setOnClickListener {
            //下载
            webView.loadUrl("javascript:window.app.downloadSvg(document.getElementsByClassName('markmap')[0].innerHTML)")
        }
    }

    private fun shareFile(filePath: String) {
        val file = File(filePath)
        // The authority string must match a FileProvider declared for the app, and the file must
        // lie under one of that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        val shareUri = FileProvider.getUriForFile(
            this,
            "com.garrodex.xq.voicehelper.FileProvider",
            file
        )

        val intent = Intent(Intent.ACTION_SEND).apply {
            // With the wildcard type, any app that accepts a shared stream of any kind can be
            // offered as a target.
            type = "*/*"
            putExtra(Intent.EXTRA_STREAM, shareUri)
        }
        startActivity(intent)
    }

    private class MarkmapWebViewClient(
        private val webView: WebView,
        private val activity: MarkmapActivity
    ) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // 转义后放入 JS 字符串字面量
            val text = activity.intent.getStringExtra("text")
                ?.replace("```markdown", "")
                ?.replace("```", "")
            // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
            // control characters. Newlines therefore reach the JavaScript string literal as \n
            // instead of breaking the call.
            webView.evaluateJavascript("setContent(${JSONObject.quote("$text")})", null)
        }
    }

    private class SvgDownloadBridge(
        private val webView: WebView,
        private val activity: MarkmapActivity
    ) {
        @JavascriptInterface
        fun downloadSvg(svg: String) {
            // 下载 SVG 文件
            val css =
                ".markmap{--markmap-max-width: 9999px;--markmap-a-color: #0097e6;--markmap-a-hover-color: #00a8ff;--markmap-code-bg: #f0f0f0;--markmap-code-color: #555;--markmap-highlight-bg: #ffeaa7;--markmap-table-border: 1px solid currentColor;--markmap-font: 300 16px/20px sans-serif;--markmap-circle-open-bg: #fff;--markmap-text-color: #333;--markmap-highlight-node-bg: #ff02;font:var(--markmap-font);color:var(--markmap-text-color)}.markmap-link{fill:none}.markmap-node&gt;circle{cursor:pointer}.markmap-foreign{display:inline-block}.markmap-foreign p{margin:0}.markmap-foreign a{color:var(--markmap-a-color)}.markmap-foreign a:hover{color:var(--markmap-a-hover-color)}.markmap-foreign code{padding:.25em;font-size:calc(1em - 2px);color:var(--markmap-code-color);background-color:var(--markmap-code-bg);border-radius:2px}.markmap-foreign pre{margin:0}.markmap-foreign pre&gt;code{display:block}.markmap-foreign del{text-decoration:line-through}.markmap-foreign em{font-style:italic}.markmap-foreign strong{font-weight:700}.markmap-foreign mark{background:var(--markmap-highlight-bg)}.markmap-foreign table,.markmap-foreign th,.markmap-foreign td{border-collapse:collapse;border:var(--markmap-table-border)}.markmap-foreign img{display:inline-block}.markmap-foreign svg{fill:currentColor}.markmap-foreign&gt;div{width:var(--markmap-max-width);text-align:left}.markmap-foreign&gt;div&gt;div{display:inline-block}.markmap-highlight rect{fill:var(--markmap-highlight-node-bg)}.markmap-dark .markmap{--markmap-code-bg: #1a1b26;--markmap-code-color: #ddd;--markmap-circle-open-bg: #444;--markmap-text-color: #eee}"
            // The fragment is wrapped in a standalone svg root with the stylesheet inlined, so the
            // exported file renders without the page's CSS. The &gt; entities in the selectors
            // become > when the svg is parsed as XML.
            val fullSvg =
                "<svg xmlns=\"http://www.w3.org/2000/svg\" class=\"w-full h-full leading-none markmap mm-z2hp92-1\" style=\"\"><style>$css</style>$svg</svg>"
            // On success the value is the path of the written file. That path is shown in a toast
            // and then passed to shareFile. On failure, only the error toast appears and nothing
            // is shared.
            ProjectManager.exportSvg(fullSvg)
                .onSuccess {
                    Toast.makeText(webView.context, "已导出至：$it", Toast.LENGTH_SHORT).show()
                    activity.shareFile(it)
                }
                .onError { e ->
                    Toast.makeText(webView.context, "导出失败：$e", Toast.LENGTH_SHORT).show()
                }
        }
    }
}
