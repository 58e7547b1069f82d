/*
 * Acts as the home screen: it checks and requests storage, microphone and media-projection
 * permissions, binds each entry button, and shows at most ten meetings in a list. The list is
 * reloaded on every resume and synced by pull-to-refresh. Entries that need the speech model go to
 * DownloadActivity instead while ProjectManager reports the model is not ready. The floating
 * recognition window is toggled by one button and held in floatWindow until the next tap or
 * onDestroy. onCreate must build filePopup and register its picker launcher before initViews binds
 * the buttons that open the popup.
 */
package com.garrodex.xq.pusher2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.View

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager

import app.chat.ServerSetting
import app.chat.TaskService
import app.overlay.FloatAsrWindow

import audio.PermissionUtils
import audio.ProjectManager

import com.garrodex.xq.voicehelper.activity.AsrActivity
import com.garrodex.xq.voicehelper.activity.DownloadActivity
import com.garrodex.xq.voicehelper.activity.FileActivity
import com.garrodex.xq.voicehelper.activity.MeettingActivity
import com.garrodex.xq.voicehelper.activity.TitleActivity
import com.garrodex.xq.voicehelper.asr.data.AppConfig
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.ActivityMainBinding
import com.garrodex.xq.voicehelper.widget.Installer
import com.garrodex.xq.voicehelper.widget.MeetingAdapter
import com.garrodex.xq.voicehelper.widget.Response
import com.garrodex.xq.voicehelper.widget.SelectFilePopup

import ads.AdManager

import com.google.gson.reflect.TypeToken

import com.scwang.smart.refresh.layout.api.RefreshLayout

/** 广告服务的应用 ID（占位值） */
private const val AD_APP_ID = 0L

class MainActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before initViews reads it, so nothing may touch it earlier.
     */
    lateinit var binding : ActivityMainBinding
    /**
     * Created in initViews; loadMeetings and refreshMeetings use it, so initViews must run before
     * either.
     */
    private lateinit var meetingAdapter : MeetingAdapter
    private lateinit var filePopup : SelectFilePopup
    /**
     * Non-null exactly while the overlay is shown, so it doubles as the on/off state of the
     * toggle.
     */
    var floatWindow: FloatAsrWindow? = null

    /** 文件选择回调，将选中文件的 Uri 交给弹窗的结果回调 */
    private fun onFileSelected(uri: Uri?) {
        // parseResult yields null when the picker was cancelled or returned no data, and then
        // nothing is forwarded.
        if (uri != null) {
            filePopup.onResult(uri.toString())
        }
    }

    /** 请求存储及录音权限，Android 11+ 额外弹框引导 MANAGE_EXTERNAL_STORAGE */
    private fun requestStoragePermissions(dialog: DialogInterface?, which: Int) {
        // On API 34+ the microphone and media-projection service permission are requested. On
        // 30–33 only the microphone is requested, because broad file access comes from the
        // all-files setting below. On 23–29 the classic read/write storage permissions are added.
        // Below 23 no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION), 0)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
            } else {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), 0)
            }
        }

        // All-files access cannot be asked for through requestPermissions, so a non-cancelable
        // dialog either sends the user to the settings page or closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("由于您的设备Android版本较高，本程序需要额外获取”所有文件读写权限“，这是运行本程序最基本的权限。点击确定按钮，在新的界面中同意该选项。")
                .setPositiveButton("确定") { d, w -> openManageStorageSettings(d, w) }
                .setNegativeButton("拒绝") { d, w -> exitOnDeny(d, w) }
                .setCancelable(false).show()
        }
    }

    /** 跳转系统"所有文件访问权限"设置页 */
    private fun openManageStorageSettings(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI opens the settings page for this app rather than the list of all apps.
        intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
        startActivityForResult(intent, 1158)
    }

    private fun exitOnDeny(dialog: DialogInterface?, which: Int) { finish() }
    private fun exitOnDenyPermission(dialog: DialogInterface?, which: Int) { finish() }

    /** 切换悬浮窗显示/隐藏，未授权悬浮窗权限时引导授权 */
    private fun toggleFloatWindow(view: View?) {
        // The model check comes first, so without the model a tap opens the download page even
        // when overlay permission is missing.
        if (!ProjectManager.isModelReady()) {
            startActivity(Intent(this, DownloadActivity::class.java))
            return
        }

        // Below API 23 the overlay check is delegated to PermissionUtils.
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this)
        } else {
            PermissionUtils.canDrawOverlays(this)
        }

        if (!hasPermission) {
            AlertDialog.Builder(this)
                .setTitle("未开启悬浮窗权限")
                .setMessage("您需要将本应用设置为可在其它应用上显示，才能正常使用功能。")
                .setPositiveButton("立即授权") { d, w -> grantOverlayPermission(d, w) }
                .setNegativeButton("取消", null).show()
        } else {
            // The first tap creates and shows a new window. The next tap hides it, stops recording
            // and clears the field, so the following tap builds a fresh instance.
            if (floatWindow == null) {
                floatWindow = FloatAsrWindow(this)
                floatWindow?.showWindow()
            } else {
                floatWindow?.hideWindow()
                floatWindow?.stopRecording()
                floatWindow = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The floating window belongs to this screen: it is closed with it, as a second tap would.
        floatWindow?.hideWindow()
        floatWindow?.stopRecording()
        floatWindow = null
    }

    /** 打开悬浮窗授权设置页面，适配 Android 6.0+ 与低版本 */
    private fun grantOverlayPermission(dialog: DialogInterface?, which: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:$packageName")
            // NEW_TASK lets the settings screen start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            PermissionUtils.requestOverlayPermission(this)
        }
    }

    /** 下拉刷新时同步最新会议列表，成功后通知适配器更新 */
    private fun refreshMeetings(refreshLayout: RefreshLayout) {
        // The adapter's current list is handed to the sync. Its boolean result becomes the refresh
        // header's success flag, and any error ends the refresh as failed.
        TaskService.syncTaskStates(meetingAdapter.data).onSuccess { synced ->
            refreshLayout.finishRefresh(synced)
            // Redraws every row without replacing the list the adapter holds.
            meetingAdapter.notifyDataSetChanged()
        }.onError { refreshLayout.finishRefresh(false) }
    }

    /** 打开会议页，模型未就绪时跳转下载页 */
    private fun openMeetingFromHome(view: View?) {
        startActivity(Intent(this, when {
            ProjectManager.isModelReady() -> MeettingActivity::class.java
            else -> DownloadActivity::class.java
        }))
    }

    /** 打开会议页，模型未就绪时跳转下载页 */
    private fun openMeetingFromList(view: View?) {
        startActivity(Intent(this, when {
            ProjectManager.isModelReady() -> MeettingActivity::class.java
            else -> DownloadActivity::class.java
        }))
    }

    /** 在底部弹出文件选择菜单 */
    private fun showFilePopupFromHome(binding: ActivityMainBinding, view: View?) {
        // Anchored to the root view at the bottom edge with no offset, so it slides up over the
        // whole screen.
        filePopup.showAtLocation(binding.root, Gravity.BOTTOM, 0, 0)
    }

    /** 在底部弹出文件选择菜单 */
    private fun showFilePopupFromList(binding: ActivityMainBinding, view: View?) {
        filePopup.showAtLocation(binding.root,Gravity.BOTTOM, 0, 0)
    }

    /** 打开文件列表页 */
    private fun openFilesFromHome(view: View?) {
        startActivity(Intent(this, FileActivity::class.java))
    }

    /** 打开文件列表页 */
    private fun openFilesFromList(view: View?) {
        startActivity(Intent(this, FileActivity::class.java))
    }

    /** 打开 TitleActivity，模型未就绪时跳转下载页 */
    private fun openTitle(view: View?) {
        startActivity(Intent(this, when {
            ProjectManager.isModelReady() -> TitleActivity::class.java
            else -> DownloadActivity::class.java
        }))
    }

    /** 应用系统栏边距：左、右、底部留出系统栏空间 */
    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Top is forced to 0 so content draws under the status bar in edge-to-edge mode, while the
        // sides and bottom clear the bars. For example, a 48px navigation bar gives a bottom
        // padding of 48.
        v.updatePadding(left = bars.left, top = 0, right = bars.right, bottom = bars.bottom)
        return insets
    }

    /** 加载会议列表，最多显示 10 条 */
    private fun loadMeetings() {
        // With 15 meetings, subList(0, 10) keeps indices 0 to 9. Ten or fewer are passed
        // unchanged. On error the adapter keeps its current rows.
        ProjectManager.loadMeetings().onSuccess { meetings ->
            meetingAdapter.reset(if (meetings.size > 10) meetings.subList(0, 10) else meetings)
        }.onError { }
    }

    /** 检查并请求存储及录音权限，缺少权限弹出引导对话框 */
    private fun checkPermissions() {
        var hasPermissions: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34+ the media-projection permission is requested at once, before the checks
            // below decide whether to show the dialog.
            requestPermissions(arrayOf(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION), 0)
        }

        // On API 28 with read storage granted but the microphone denied, this starts true and then
        // becomes false at the microphone step. Below API 23 every step stays true, so no dialog
        // appears.
        hasPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = hasPermissions && (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) != PackageManager.PERMISSION_GRANTED)) {
            hasPermissions = false
        }

        // Any missing permission shows one dialog. Accepting leads to requestStoragePermissions,
        // and refusing finishes the activity.
        if (!hasPermissions) {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("本程序需要获取以下权限，这是运行本程序最基本的权限。\n\n   - 访问文件（照片、视频）\n    - 使用麦克风")
                .setPositiveButton("确定") { d, w -> requestStoragePermissions(d, w) }
                .setNegativeButton("拒绝") { d, w -> exitOnDenyPermission(d, w) }
                .setCancelable(false)
                .show()
        }
    }

    /** 初始化控件：系统栏边距、点击事件、会议列表适配器与下拉刷新 */
    private fun initViews() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.coordinatorLayout) { view, insets -> applySystemBarInsets(view, insets) }

        // The adapter starts empty; loadMeetings fills it later through reset.
        val meetings = ArrayList<Meeting>()
        meetingAdapter = MeetingAdapter(layoutInflater, meetings)

        binding.run {
            startMeet.setOnClickListener { v -> openMeetingFromHome(v) }
            itemMeet.setOnClickListener { v -> openMeetingFromList(v) }
            itemAsr.setOnClickListener { v -> showFilePopupFromHome(binding, v) }
            itemAsrLong.setOnClickListener { v -> showFilePopupFromList(binding, v) }
            searchBtn.setOnClickListener { v -> openFilesFromHome(v) }
            itemFile.setOnClickListener { v -> openFilesFromList(v) }
            itemHelp.setOnClickListener { v -> openTitle(v) }
            itemFloat.setOnClickListener { v -> toggleFloatWindow(v) }
            recyclerview.run {
                layoutManager = LinearLayoutManager(this@MainActivity)
                adapter = meetingAdapter
            }
            refreshLayout.setOnRefreshListener { layout ->refreshMeetings(layout) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The popup returns the chosen item as a string, which is parsed back into a Uri and
        // opened in AsrActivity.
        filePopup = SelectFilePopup(this) { uri ->
            startActivity(Intent(this,AsrActivity::class.java).setData(Uri.parse(uri)))
        }
        // The contract sends the given MIME types as EXTRA_MIME_TYPES over a wildcard base type.
        // It returns the picked Uri only on RESULT_OK, and null otherwise.
        filePopup.launcher = registerForActivityResult(
            object : ActivityResultContract<Array<String>, Uri?>() {
                override fun createIntent(context: Context, input: Array<String>): Intent =
                    Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, input)

                override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
                    if (resultCode == Activity.RESULT_OK) intent?.data else null
            },
            this::onFileSelected)

        super.onCreate(savedInstanceState)
        // Edge-to-edge is enabled before the content is set, so the insets listener from initViews
        // supplies the padding.
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The permission dialogs are asynchronous, so views and meetings still load while the
        // dialog is open.
        checkPermissions()
        initViews()
        // onResume runs right after onCreate, so on first launch the meetings load twice.
        loadMeetings()

        // The ad manager is initialised, pointed at its server and then started, in that order.
        AdManager.getInstance().init(AD_APP_ID, this)
        AdManager.getInstance().setServerUrl("http://adverts.example")
        AdManager.getInstance().start();

        // The installed version code is added as a query parameter and the URL is passed through
        // ServerSetting.url. The TypeToken tells Gson to parse the reply as Response<AppConfig>,
        // and both outcomes are ignored here.
        Installer.apk()
            .url(ServerSetting.url("https://company.example/app/config?version=${packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).versionCode}"))
            .install(this, object : TypeToken<Response<AppConfig>>(){})
            .onSuccess { }
            .onError { }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray)
    {
        // Only the superclass sees grant results; no code here reacts to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list whenever the screen returns, for example after another activity closes,
        // so the ten-item list follows ProjectManager's current data.
        loadMeetings()
    }
}
