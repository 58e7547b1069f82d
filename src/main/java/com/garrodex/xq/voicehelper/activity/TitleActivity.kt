/*
 * Shows recognized speech full-screen in a title view whose text size, text color and background
 * color the user sets before starting. A VoiceRecognizer is built and initialized on a worker
 * thread and handed to the main thread only once ready. Its result listener writes each partial or
 * final result into the title on the UI thread. The start button hides the settings panel and
 * starts recognition; onDestroy stops and releases whichever recognizer was handed over.
 */
package com.garrodex.xq.voicehelper.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.databinding.ActivityTitleBinding
import com.garrodex.xq.voicehelper.widget.getDp
import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape
import kotlin.concurrent.thread
import recognition.VoiceRecognizer

class TitleActivity : AppCompatActivity() {
    lateinit var binding: ActivityTitleBinding

    private var recognizer: VoiceRecognizer? = null
    private var textColor = Color.WHITE
    private var backgroundColor = Color.BLACK

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate and setContentView, so the window already carries the flag
        // when its content is created.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        binding = ActivityTitleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Replaces the default inset handling for the root view with applySystemBarInsets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applySystemBarInsets(v, insets)
        }

        // Starts the bars at black to match the default backgroundColor; onBackgroundColorClick
        // recolors them later.
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK

        // The recognizer is created and initialized off the main thread
        thread {
            // The field is set on the main thread once the models are loaded, unless the screen
            // was destroyed meanwhile. onToggleClick treats null as "still initializing".
            val recognizer = VoiceRecognizer(this)
            recognizer.initialize()
            // While isEnd is false the raw partial text is shown; on isEnd the punctuated version
            // replaces it, and each result overwrites the title rather than appending.
            recognizer.setOnResultListener { text, isEnd, punctuated ->
                runOnUiThread {
                    if (isEnd) {
                        binding.title.setText(punctuated)
                    } else {
                        binding.title.setText(text)
                    }
                }
            }
            // If the screen was destroyed first, onDestroy found the field null and released
            // nothing, so the recognizer has to be released here.
            runOnUiThread { if (isDestroyed) recognizer.release() else this.recognizer = recognizer }
        }

        binding.viewTextSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user resize the text; progress changes made in code are
                // ignored.
                if (fromUser) {
                    binding.title.textSize = progress.getDp().toFloat()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        binding.itemTextColor.setOnClickListener {
            onTextColorClick(binding, it)
        }
        binding.itemBackgroundColor.setOnClickListener {
            onBackgroundColorClick(binding, it)
        }
        binding.start.setOnClickListener {
            onToggleClick(binding, it)
        }
    }

    /**
     * Pads only left and right, with top and bottom set to 0, so the content reaches under the
     * status and navigation bars. The insets are returned unconsumed.
     */
    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, 0, systemBars.right, 0)
        return insets
    }

    /**
     * The chosen color goes to both the title text and the viewTextColor swatch, and is kept in
     * textColor.
     */
    private fun onTextColorClick(binding: ActivityTitleBinding, v: View) {
        MaterialColorPickerDialog.Builder(this).setTitle("选择颜色").setColorShape(ColorShape.SQAURE)
            .setDefaultColorRes(R.color.white).setColorListener { color, hex ->
                textColor = color
                binding.title.setTextColor(textColor)
                binding.viewTextColor.setBackgroundColor(textColor)
            }.show()
    }

    /**
     * A null recognizer means the worker thread has not handed it over yet, so the tap only shows
     * a wait message.
     */
    private fun onToggleClick(binding: ActivityTitleBinding, v: View) {
        if (recognizer == null) {
            Toast.makeText(this, "请稍后，正在初始化", Toast.LENGTH_SHORT).show()
        } else {
            binding.setView.visibility = View.GONE
            recognizer!!.start()
        }
    }

    /**
     * The status and navigation bars are recolored too, so they match the title background edge to
     * edge.
     */
    private fun onBackgroundColorClick(binding: ActivityTitleBinding, v: View) {
        MaterialColorPickerDialog.Builder(this).setTitle("选择颜色").setColorShape(ColorShape.SQAURE)
            .setDefaultColorRes(R.color.black).setColorListener { color, hex ->
                backgroundColor = color
                binding.title.setBackgroundColor(backgroundColor)
                binding.viewBackgroundColor.setBackgroundColor(backgroundColor)
                window.statusBarColor = backgroundColor
                window.navigationBarColor = backgroundColor
            }.show()
    }

    /**
     * Both calls are skipped while initialization is still running; the worker thread's
     * isDestroyed check covers that case.
     */
    override fun onDestroy() {
        super.onDestroy()
        recognizer?.stop()
        recognizer?.release()
    }
}
