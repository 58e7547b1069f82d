/*
 * Startup screen that runs StartupChecker each time it resumes and then makes sure the app has
 * storage access. Once access is present, it creates ProjectManager's directories and opens
 * MainActivity after a delay. On Android 11 and later it asks for all-files access through a
 * system settings screen; on Android 6 through 10 it requests runtime permissions; on older
 * versions it goes straight on. Returning from either prompt resumes this activity, so the whole
 * check runs again. The downloadApplied flag keeps the directory setup and the delayed navigation
 * to a single run.
 */
package com.garrodex.xq.voicehelper.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import audio.ProjectManager
import com.garrodex.xq.pusher2.MainActivity
import com.garrodex.xq.pusher2.R
import startup.StartupChecker

class SplashActivity : AppCompatActivity() {
    /**
     * Set the first time startDownload gets past its guard. Later onResume calls that reach
     * startDownload, such as after a permission is granted, then return immediately.
     */
    private var downloadApplied = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applySystemBarInsets(v, insets)
        }
    }

    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // All four sides are padded, including the top, so no splash content sits under the status
        // bar.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun onResume() {
        super.onResume()
        // checkStoragePermission is passed as StartupChecker's callback. Because this runs on
        // every resume, the storage check repeats after the user comes back from the settings
        // screen or the permission dialog.
        StartupChecker.getInstance().check(this) { checkStoragePermission() }
    }

    private fun checkStoragePermission() {
        // Build.VERSION_CODES.R is API 30. From that level on, the legacy storage permissions are
        // not enough for this check; all-files access is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("由于您的设备Android版本较高，本程序需要额外获取”所有文件读写权限“，这是运行本程序最基本的权限。点击确定按钮，在新的界面中同意该选项。")
                    .setPositiveButton("确定", ::openAllFilesAccessSettings)
                    .setNegativeButton("拒绝", ::onDenyClick)
                    .setCancelable(false)
                    .show()
                // The user answers in the settings screen or by refusing, so the flow waits here.
                // It continues only from a later onResume, or ends through onDenyClick.
                return
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_EXTERNAL_STORAGE is checked here, but the request below also asks for
            // audio recording and write access.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1158
                )
                // The flow continues at the next onResume, which repeats this check once the
                // permission dialog closes.
                return
            }
        }
        startDownload()
    }

    private fun openAllFilesAccessSettings(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI opens the all-files access page for this app specifically rather than
        // the general list.
        intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
        startActivityForResult(intent, 1158)
    }

    private fun onDenyClick(dialog: DialogInterface?, which: Int) {
        // Refusing closes the splash without creating directories or opening MainActivity.
        finish()
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing the splash means pressing back in MainActivity does not return here.
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun startDownload() {
        if (downloadApplied) {
            return
        }
        println("downloadApply")
        downloadApplied = true
        ProjectManager.createDirs()
        scheduleGoToMain()
    }

    // A Handler without arguments uses the creating thread's looper, here the main thread.
    private val handler = Handler()

    private fun scheduleGoToMain() {
        // Opens the main screen after 2000 ms, unless the splash is destroyed first.
        handler.postDelayed({ goToMain() }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes every callback and message queued on this handler, including the pending
        // goToMain post.
        handler.removeCallbacksAndMessages(null)
    }
}
