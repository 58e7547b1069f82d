/*
 * Shows a draggable overlay that displays live speech-recognition text and lets the user switch
 * between microphone and system-audio capture. Construction sets the window parameters, routes
 * recognizer results to the main thread, starts model loading and capture on a worker thread, and
 * wires the buttons. Each capture path first calls stopRecording, then starts and binds
 * AudioService. The microphone path starts recognition once bound, while the system path launches
 * a screen-capture request whose result listener starts capture. serviceConnection holds the
 * current bind so stopRecording can undo it, and overlayAttached keeps addView and removeView
 * paired.
 */
package app.overlay

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.PixelFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import audio.ActivityArgs
import audio.PermissionUtils
import callback.ActivityResultListener
import com.garrodex.xq.voicehelper.activity.ScreenRequestActivity
import com.garrodex.xq.voicehelper.asr.AudioService
import com.garrodex.xq.voicehelper.asr.SpeechRecognizer
import com.garrodex.xq.voicehelper.asr.SystemAudioService
import com.garrodex.xq.voicehelper.databinding.FloatAsrViewBinding
import com.garrodex.xq.voicehelper.widget.getDp
import kotlin.concurrent.thread

/**
 * Floating transcript overlay. The systemSource flag is true for system audio and false for the
 * microphone.
 */
class FloatAsrWindow(val context: Context) {

    companion object Launcher {

        @JvmField
        var instance: FloatAsrWindow? = null

        /**
         * Each call builds a fresh window, whose init already begins model loading and capture,
         * and then attaches it.
         */
        fun show(context: Context) {
            FloatAsrWindow(context).showWindow()
        }

        /**
         * An ended utterance shows its punctuated text, otherwise the text so far; either way the
         * view then follows the newest text.
         */
        private fun applyResult(isEnd: Boolean, window: FloatAsrWindow, punctuated: String, text: String) {
            if (isEnd) {
                window.binding?.content?.text = punctuated
            } else {
                window.binding?.content?.text = text
            }
            window.binding?.scrollView!!.fullScroll(View.FOCUS_DOWN) // 滚动到底部
        }

    }

    private var asrController: SpeechRecognizer = SpeechRecognizer.getInstance() // 语音内核
    private var systemSource: Boolean = false // 是否为系统内部音源
    private val mainHandler = Handler(Looper.getMainLooper()) // 主线程控制
    private var textSize: Float = 12f // 默认文本尺寸

    private var overlayAttached = false
    // The connection of the running source's bind, unbound when recording stops.
    private var serviceConnection: ServiceConnection? = null

    private var layoutParams: WindowManager.LayoutParams? = null
    private var windowManager: WindowManager? = null

    private var binding: FloatAsrViewBinding? = null

    /**
     * Field initialisers above run before this block, so systemSource is still false when the
     * worker thread reads it.
     */
    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The overlay is sized through getDp and anchored top-left, so x and y act as offsets from
        // that corner; FLAG_NOT_FOCUSABLE keeps key focus with the window underneath.
        layoutParams = WindowManager.LayoutParams().apply {
            width = getDp(300) // Width
            height = getDp(180) // Height
            format = PixelFormat.RGBA_8888 // Format
            gravity = Gravity.LEFT or Gravity.TOP // Initial gravity
            x = 0 // Initial X position
            y = 0 // Initial Y position
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            type = overlayType(context)
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }

        // Results are posted to the main handler so the views are only touched on the main thread,
        // whichever thread delivers them.
        asrController.setResultCallback { text, isEnd, punctuated ->
            mainHandler.post {
                applyResult(isEnd, this, punctuated, text)
            }
        }
        // initModels runs off the calling thread and precedes any capture; because systemSource is
        // false at this point, this always starts the microphone path.
        thread {
            asrController.initModels(context)
            if (systemSource) {
                startSystemRecording()
            }
            else {
                startMicRecording()
            }
        }

        binding = FloatAsrViewBinding.inflate(LayoutInflater.from(context))
        binding!!.closeView.setOnClickListener { onStopClicked(it) }
        binding?.source?.setOnClickListener { onToggleClicked(it) }
        binding?.large?.setOnClickListener { onZoomInClicked(it) }
        binding?.small?.setOnClickListener { onZoomOutClicked(it) }

        // The drag moves the overlay by the finger's raw screen offset from the down point. For
        // example, a down at rawX 100 with x 20 followed by a move to rawX 150 gives x 70. Raw
        // coordinates are used because the view itself moves during the drag.
        binding?.root?.setOnTouchListener(object : View.OnTouchListener {
            var startX = 0 // 记录触摸起始位置的X坐标
            var startY = 0 // 记录触摸起始位置的Y坐标
            var downRawX = 0f // 记录触摸起始时原始X坐标
            var downRawY = 0f // 记录触摸起始时原始Y坐标
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                event?.let {
                    when (it.action) {
                        MotionEvent.ACTION_DOWN -> { // 触摸屏幕时
                            downRawX = it.rawX // 记录触摸点X坐标
                            downRawY = it.rawY // 记录触摸点Y坐标
                            // 记录ACTION_DOWN时窗口的位置
                            startX = this@FloatAsrWindow.layoutParams!!.x
                            startY = this@FloatAsrWindow.layoutParams!!.y
                        }
                        MotionEvent.ACTION_MOVE -> { // 滑动窗口时
                            val moveX = it.rawX - downRawX
                            val moveY = it.rawY - downRawY
                            this@FloatAsrWindow.layoutParams!!.x = startX + moveX.toInt()
                            this@FloatAsrWindow.layoutParams!!.y = startY + moveY.toInt()
                            windowManager!!.updateViewLayout(binding!!.root, this@FloatAsrWindow.layoutParams!!)
                        }
                    }
                }
                // Returning false leaves every event unconsumed.
                return false
            }
        })
    }

    private fun onStopClicked(view: View) {
        hideWindow()
        stopRecording() // 确保服务也被关闭
    }

    /**
     * The current source is torn down inside the start method, through its own stopRecording call,
     * before the other one is bound.
     */
    private fun onToggleClicked(view: View) {
        // 逻辑：点击按钮切换到另一种模式
        if (systemSource) { // 当前是系统模式，切换回麦克风
            startMicRecording()
        } else { // 当前是麦克风模式，切换回系统
            startSystemRecording()
        }
    }

    /**
     * Each tap changes the size by one, e.g. 12 becomes 13.
     */
    private fun onZoomInClicked(view: View) {
        textSize += 1f
        binding?.content?.setTextSize(textSize)
    }

    private fun onZoomOutClicked(view: View) {
        textSize -= 1f
        binding?.content?.setTextSize(textSize)
    }


    /**
     * The case is chosen in order: an AccessibilityService context wins first, then the permission
     * check. For example, an ordinary context with overlay permission on API 26 or later gets
     * TYPE_APPLICATION_OVERLAY.
     */
    fun overlayType(context: Context): Int {
        return when {
            // 场景1：作为辅助功能服务运行，使用服务专属的溢出层类型（API 22+）
            context is AccessibilityService -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                } else { // 旧版本使用系统错误类型
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                }
            }
            // 场景2：检查应用是否具有溢出层权限
            !PermissionUtils.hasOverlayPermission(context) -> {
                // Without overlay permission it falls back to an ordinary application window type.
                WindowManager.LayoutParams.TYPE_APPLICATION
            }
            // 场景3：普通应用，使用应用溢出层类型（API 26+）或系统警告类型
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
        }
    }

    fun hideWindow() {
        // The flag makes a repeated hide a no-op, so removeView is only called for an attached
        // root.
        if (!overlayAttached) return

        windowManager?.removeView(binding!!.root)
        overlayAttached = false
    }

    fun showWindow() {
        // Pairs with hideWindow, so the same root is never added twice while attached.
        if (overlayAttached) return // 防止重复添加

        windowManager?.addView(binding!!.root, layoutParams!!)
        overlayAttached = true
    }

    private fun startMicRecording() {
        // This also unbinds the previous connection, so the earlier bind is released before a new
        // one is recorded.
        stopRecording() // 确保先停止旧资源
        // Intent 用于开启音频服务
        val intent = Intent(context, AudioService::class.java)
        context.startService(intent)
        // also stores the connection in serviceConnection before bindService runs.
        context.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // 设置音源类型（麦克风）
                asrController.setSourceType(0)
                // 开始采样
                asrController.startRecording()
                systemSource = false

                // 显示当前音源
                binding?.source?.text = "麦克风"
            }

            // Stops and releases the recognizer and hides the overlay, but leaves
            // serviceConnection set, so a later stopRecording still unbinds it.
            override fun onServiceDisconnected(name: ComponentName?) {
                asrController.stopRecording()
                asrController.release()
                hideWindow()
            }
        }.also { serviceConnection = it }, Context.BIND_AUTO_CREATE)
    }

    private fun startSystemRecording() {
        stopRecording() // 确保先停止麦克风资源
        // Intent 用于开启音频服务
        val intent = Intent(context, AudioService::class.java)
        context.startService(intent)
        context.bindService(intent, object : ServiceConnection {
            // Unlike the microphone path, recognition is not started here. The listener handed
            // over through ActivityArgs starts it once the capture request returns.
            // FLAG_ACTIVITY_NEW_TASK is added because the context need not be an Activity.
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                systemSource = true

                // 显示当前音源
                binding?.source?.text = "系统内部"

                // 开启屏幕投影 Activity
                val projectionIntent = Intent(context, ScreenRequestActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityArgs.builder()
                    .put("callback", ProjectionResultListener(this@FloatAsrWindow))
                    .attach(projectionIntent)
                context.startActivity(projectionIntent)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                asrController.stopRecording()
                asrController.release()
                hideWindow()
            }
        }.also { serviceConnection = it }, Context.BIND_AUTO_CREATE)
    }

    /**
     * Receives the screen-capture request's result and, on success, starts system-audio capture in
     * one of two ways depending on the API level.
     */
    class ProjectionResultListener(private val window: FloatAsrWindow) : ActivityResultListener {
        override fun onActivityResult(
            requestCode: Int, resultCode: Int, data: Intent?
        ) {
            when (requestCode) {
                // Only this request code is handled; results with any other code are ignored.
                4364 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // On API 30 and later, the result code and data go to SystemAudioService
                        // as extras. Below that, the MediaProjection is obtained here and fed to
                        // the recognizer directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            val serviceIntent = Intent(window.context, SystemAudioService::class.java)
                            serviceIntent.putExtra("code", resultCode)
                            serviceIntent.putExtra("data", data)
                            window.context.startService(serviceIntent)
                        } else {
                            val projectionManager = window.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                            // 获取 MediaProjection
                            val projection = projectionManager.getMediaProjection(resultCode, data!!)

                            // 投影停止时停止录音
                            projection.registerCallback(ProjectionStopCallback(window), window.mainHandler)

                            // 设置音源类型（屏幕投影）
                            window.asrController.setSourceType(1)
                            // 把 MediaProjection 传给语音引擎
                            window.asrController.setProjection(projection)
                            // 开始采样录音
                            window.asrController.startRecording()
                        }
                    } else {
                        // A refused request shows a message in the transcript area and starts no
                        // capture.
                        window.binding?.content?.setText("获取权限失败，请给予权限")
                    }
                }
            }
        }

        class ProjectionStopCallback(val window: FloatAsrWindow) :
            MediaProjection.Callback() {
            /**
             * Only the recognizer is stopped and released; the overlay stays visible and the
             * service bind is left as it is.
             */
            override fun onStop() {
                // 停止录音
                window.asrController.stopRecording()
                window.asrController.release()
            }
        }
    }

    /**
     * Both services are stopped because either source may have been active; stopService on a
     * service that isn't running has no effect. The bind of the running source is undone first.
     */
    fun stopRecording() {
        // The recognizer is stopped and released before the service is unbound and stopped.
        asrController.stopRecording()
        // 释放录音资源
        asrController.release()
        serviceConnection?.let { context.unbindService(it) }
        // Clearing the field keeps a second call from unbinding the same connection again, which
        // Android rejects with an exception.
        serviceConnection = null
        // 停止音频服务
        val intent = Intent(context, AudioService::class.java)
        context.stopService(intent)
        val intentSystem = Intent(context, SystemAudioService::class.java)
        context.stopService(intentSystem)
    }

}
