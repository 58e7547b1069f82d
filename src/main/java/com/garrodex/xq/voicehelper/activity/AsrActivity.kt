/*
 * Collects transcription settings (mode, title, domain, language, hot keys) for one audio source,
 * uploads that audio, creates a server task and saves a Meeting record. onCreate calls
 * handleIntent to pick the source and seed asrData, then setupListeners to copy asrData into the
 * views. Submit runs a promise chain: uploadVoice, then TaskService.createTask, then
 * ProjectManager.saveMeeting, then finish. asrData, meeting, audioUri and audioPath are shared
 * between these steps, and uploadVoice sets audioPath before a new Meeting reads it.
 */
package com.garrodex.xq.voicehelper.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.chat.TaskService
import app.chat.OssClient
import audio.ActivityArgs
import audio.ProjectManager
import audio.RxPromise
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.AsrData
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.ActivityAsrBinding
import com.garrodex.xq.voicehelper.widget.getDp
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

class AsrActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before handleIntent runs, because the title loaded by loadTitleFromUri
     * later writes into binding.title.
     */
    lateinit var binding: ActivityAsrBinding

    /**
     * Set when the intent carries a Meeting under "data", otherwise created on the first
     * successful submit; its wavFile is the upload source when no URI was given.
     */
    private var meeting: Meeting? = null


    // 音频文件来源
    private var audioUri: Uri? = null
    /**
     * Filled during uploadVoice with the local file actually uploaded, either a saved copy of the
     * URI content or the original file's absolute path.
     */
    private var audioPath: String? = null

    // 语音识别配置
    private val asrData = AsrData("", "文件标题", "中文", "计算机", "", 0)

    /**
     * Dialog item indexes map straight into these arrays, e.g. picking the third language stores
     * languages[2].
     */
    private val languages = arrayOf("中文", "英文", "中英混合", "粤语")
    private val scopes = arrayOf(
        "科技",
        "汽车",
        "历史",
        "金融",
        "企业",
        "政府",
        "生活",
        "娱乐",
        "体育",
        "教育",
        "医疗",
        "游戏",
        "军事",
        "法律",
        "电商"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityAsrBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Top padding stays 0 so content draws under the status bar in edge-to-edge mode,
            // while the sides and bottom clear the system bars.
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            insets
        }
        // handleIntent must run before setupListeners, or the title, scope and language views
        // would show the defaults instead of the Meeting's values.
        handleIntent()
        setupListeners()
    }

    /**
     * A data URI takes precedence and returns early, so ActivityArgs are then never read; with no
     * args or no "data" entry, asrData keeps its defaults.
     */
    fun handleIntent() {
        if (intent == null) {
            finish()
            return
        }
        if (intent.data != null) {
            audioUri = intent.data
            // 查询显示名称
            loadTitleFromUri()
            return
        }
        val args = ActivityArgs.from(intent)
        args?.let {
            val data = it.get("data") as Meeting?
            data?.let { meeting ->
                this.meeting = meeting
                asrData.title = meeting.title
                asrData.scope = meeting.scope
                asrData.language = meeting.language
                asrData.hotKeys = meeting.hotKeys
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            modeAi.setOnClickListener {
                modeAi.setBackgroundResource(R.drawable.asr_mode_select)
                modePerson.setBackgroundResource(R.drawable.asr_mode_unselect)
                // The selected mode is stored as 0 for the AI button and 1 for the person button,
                // and the button backgrounds are swapped to match.
                asrData.mode = 0
            }
            modePerson.setOnClickListener {
                modeAi.setBackgroundResource(R.drawable.asr_mode_unselect)
                modePerson.setBackgroundResource(R.drawable.asr_mode_select)
                asrData.mode = 1
            }
            title.text = asrData.title
            title.setOnClickListener {
                showTitleDialog()
            }
            scope.text = asrData.scope
            scope.setOnClickListener {
                AlertDialog.Builder(this@AsrActivity).setItems(scopes) { _, which ->
                    asrData.scope = scopes[which]
                    scope.text = scopes[which]
                }.show()
            }
            language.text = asrData.language
            language.setOnClickListener {
                AlertDialog.Builder(this@AsrActivity).setItems(languages) { _, which ->
                    asrData.language = languages[which]
                    language.text = languages[which]
                }.show()
            }
            submit.setOnClickListener {
                // The URI wins when both sources exist; either rejection in the chain only shows a
                // toast and leaves the activity open so the user can retry.
                uploadVoice(audioUri, meeting?.wavFile?.let { path -> File(path) })
                    .onResolve { audio ->
                        TaskService.createTask(audio)
                            .onResolve { taskId ->
                                Toast.makeText(
                                    this@AsrActivity,
                                    "上传成功，预计在5分钟以内转录完成！",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // A new Meeting keeps the local audioPath, or the URI string if
                                // that is unset, stores the task id as translateOrder and marks it
                                // submitted; an existing Meeting is updated in place and its
                                // translateState reset to 0.
                                if (null == meeting) {
                                    meeting = Meeting(
                                        UUID.randomUUID().toString(),
                                        asrData.title,
                                        audioPath ?: audioUri.toString(),
                                        0,
                                        System.currentTimeMillis(),
                                        System.currentTimeMillis(),
                                        ArrayList(),
                                        language = asrData.language,
                                        scope = asrData.scope,
                                        hotKeys = hotKeys.text.toString(),
                                        translateOrder = taskId,
                                        ossRemoteFile = audio,
                                        isSubmitServerTranslate = true,
                                    )
                                } else {
                                    meeting?.let { meeting ->
                                        meeting.title = asrData.title
                                        meeting.language = asrData.language
                                        meeting.scope = asrData.scope
                                        meeting.hotKeys = hotKeys.text.toString()
                                        meeting.isSubmitServerTranslate = true
                                        meeting.translateOrder = taskId
                                        meeting.ossRemoteFile = audio
                                        meeting.translateState = 0
                                    }
                                }
                                // finish waits for the save to resolve, so leaving the screen
                                // never races the write.
                                ProjectManager.saveMeeting(meeting!!).onResolve {
                                    finish()
                                }
                            }
                            .onReject {
                                Toast.makeText(this@AsrActivity, "失败：$it", Toast.LENGTH_SHORT).show()
                            }
                    }
                    .onReject {
                        Toast.makeText(this@AsrActivity, "失败：$it", Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }

    fun showTitleDialog() {
        val titleInput = AppCompatEditText(this@AsrActivity)
        // The EditText is wrapped in a FrameLayout so the 20dp margins take effect inside the
        // dialog view.
        val inputLayout = FrameLayout(this@AsrActivity)
        titleInput.setText(asrData.title)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = getDp(20)
        params.rightMargin = getDp(20)
        params.topMargin = getDp(20)
        params.bottomMargin = getDp(20)
        inputLayout.addView(titleInput, params)

        AlertDialog.Builder(this@AsrActivity)
            .setTitle("请输入标题内容")
            .setView(inputLayout)  // 使用包含输入框的布局容器
            .setPositiveButton("确定") { _, _ ->
                asrData.title = titleInput.text.toString()
                binding.title.text = asrData.title
            }
            .setNegativeButton("取消", null)
            .show()
        titleInput.requestFocus()
    }

    fun loadTitleFromUri() {
        // Runs getFileName off the main thread because it may query the ContentResolver; the
        // result is applied on the UI thread, and a null name keeps the current title.
        thread {
            val title = getFileName(audioUri!!)
            runOnUiThread {
                title?.let {
                    asrData.title = it
                    binding.title.text = it
                }
            }
        }
    }

    /**
     * getColumnIndex can return -1, which lint reports; the suppression silences that check.
     */
    @SuppressLint("Range")
    fun getFileName(uri: Uri): String? {
        var fileName: String? = null

        // 使用 ContentResolver 查询文件名
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        ?.substringAfterLast('/')
                }
            }
        }

        // 如果无法从 content URI 获取文件名，则可以尝试从 path 中获取
        if (fileName == null) {
            fileName = uri.path
            val cut = fileName!!.lastIndexOf('/')
            if (cut != -1) {
                fileName = fileName!!.substring(cut + 1)
            }
        }

        if (fileName == "." || fileName == "..") {
            return null
        }

        return fileName
    }

    fun uploadVoice(uri: Uri?, originFile: File?): RxPromise<String, Throwable> {
        // The progress dialog is created on the UI thread, so progressDialog may still be null
        // when early callbacks fire; each use is null-checked for that reason.
        return RxPromise.create { resolve, reject ->
            var progressDialog: ProgressDialog? = null
            runOnUiThread {
                progressDialog = ProgressDialog.show(
                    this@AsrActivity,
                    "提示",
                    "正在准备上传音频文件...",
                    true,
                    false
                )
            }

            // 上传使用的文件名
            val uploadName = if (uri != null) {
                // The upload name comes from the URI's display name or the original file's name,
                // with "test.wav" when neither yields one.
                getFileName(uri) ?: "test.wav"
            } else {
                originFile?.name ?: "test.wav"
            }

            // The inner promise supplies the local path to upload: URI content is read and saved
            // as a local copy named after its display name or the current millis plus ".wav",
            // while an existing file is used as is without copying.
            OssClient.uploadFile(this@AsrActivity, uploadName, RxPromise.create { res, rej ->
                if (originFile == null) {
                    try {
                        val bytes = ProjectManager.readFileBytes(uri.toString())
                        val name = if (uri != null) getFileName(uri) else null
                        audioPath = ProjectManager.saveLocalFile(name ?: "${System.currentTimeMillis()}.wav", bytes).path
                    } catch (e : Exception){
                        // The upload promise rejects, which dismisses the dialog; returning right
                        // after means res is never called with an unset audioPath.
                        rej(e)
                        return@create
                    }
                } else {
                    audioPath = originFile.absolutePath
                }
                // Resolves with the path just stored in audioPath, which is the value a later new
                // Meeting records.
                res(audioPath!!)
            },
                // 进度回调
                onProgress = { progress ->
                    runOnUiThread {
                        progressDialog?.setMessage("正在上传: $progress%")
                    }
                },
                // 读取文件的时候
                onStart = {
                    runOnUiThread {
                        progressDialog?.setMessage("正在读取音频文件")
                    }
                },
                // 成功回调
                onSuccess = { url ->
                    runOnUiThread {
                        // The dialog is dismissed on every exit: success, onFailure, and a rejection
                        // of the upload promise itself.
                        progressDialog?.dismiss()
                    }
                    // 返回文件URL
                    resolve.invoke(url)
                },
                // 错误回调
                onFailure = { exception ->
                    runOnUiThread {
                        progressDialog?.dismiss()
                    }
                    reject.invoke(RuntimeException(exception))
                })
                .onReject {
                    runOnUiThread {
                        progressDialog?.dismiss()
                    }
                    reject.invoke(it)
                }
        }
    }
}
