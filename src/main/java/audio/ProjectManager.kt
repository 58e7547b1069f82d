package audio

import android.net.Uri
import android.os.Environment
import com.garrodex.xq.pusher2.BaseApplication
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.Robot
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class ProjectManager {
    companion object {
        /**
         * Every other folder is a child of rootDir, and all of these paths are fixed once, when
         * the companion object is first used.
         */
        val rootDir = File(Environment.getExternalStorageDirectory(), "yfoo-voice-meeting")
        val meetDir = File(rootDir, "meet")
        val voiceDir = File(rootDir, "voice")
        val imageDir = File(rootDir, "image")
        val localDir = File(rootDir, "local")
        val aiDir = File(rootDir, "ai")
        val modelDir = File(rootDir, "model")

        /**
         * mkdir creates only one level, so rootDir is checked and created first; its children
         * would not be created if it came later in the order.
         */
        fun createDirs() {
            if (!rootDir.exists() || !rootDir.isDirectory) {
                rootDir.mkdir()
            }
            if (!voiceDir.exists() || !voiceDir.isDirectory) {
                voiceDir.mkdir()
            }
            if (!imageDir.exists() || !imageDir.isDirectory) {
                imageDir.mkdir()
            }
            if (!meetDir.exists() || !meetDir.isDirectory) {
                meetDir.mkdir()
            }
            if (!localDir.exists() || !localDir.isDirectory) {
                localDir.mkdir()
            }
            if (!aiDir.exists() || !aiDir.isDirectory) {
                aiDir.mkdir()
            }
            if (!modelDir.exists() || !modelDir.isDirectory) {
                modelDir.mkdir()
            }
        }

        /**
         * Only builds a unique file name; nothing is created on disk until the caller writes to
         * it.
         */
        fun newVoiceFile(): File {
            return File(voiceDir, "${UUID.randomUUID()}.wav")
        }

        /**
         * Removes only the meeting JSON; the recording in voiceDir and the robot JSON in aiDir
         * with the same id are left in place.
         */
        fun deleteMeeting(meeting: Meeting) {
            val file = File(meetDir, "${meeting.id}.json")
            if (file.exists()) {
                file.delete()
            }
        }

        fun exportJson(meeting: Meeting): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val file = File(meetDir, "${meeting.id}.json")
                // The export is named after the meeting title, a '/' in it written as '_' so the file
                // stays in Downloads. An empty title falls back to the current time in milliseconds,
                // e.g. 1700000000000.json.
                val exportFile = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "${meeting.title.replace('/', '_').ifEmpty { System.currentTimeMillis() }}.json"
                )
                // createNewFile does nothing if the file already exists, and FileOutputStream then
                // truncates it. Two exports of the same title therefore overwrite each other.
                exportFile.createNewFile()

                FileInputStream(file).use { fis ->
                    FileOutputStream(exportFile).use { fos ->
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = fis.read(buffer)
                            if (read == -1) {
                                break
                            }
                            fos.write(buffer, 0, read)
                            fos.flush()
                        }
                    }
                }
                resolve(exportFile.absolutePath)
            }
        }

        /**
         * Writes the string's bytes in the platform default charset to a file named by the current
         * time in milliseconds, so there is one new file per call unless two calls land in the
         * same millisecond.
         */
        fun exportSvg(svg: String): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "${System.currentTimeMillis()}.svg"
                )
                file.createNewFile()

                val fos = FileOutputStream(file)
                fos.write(svg.toByteArray())
                fos.flush()
                fos.close()
                resolve(file.absolutePath)
            }
        }

        /**
         * The text is whatever meeting.toString() produces, and the file is named after the title
         * like the JSON export.
         */
        fun exportTxt(meeting: Meeting): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "${meeting.title.replace('/', '_').ifEmpty { System.currentTimeMillis() }}.txt"
                )
                file.createNewFile()

                val fos = FileOutputStream(file)
                fos.write(meeting.toString().toByteArray())
                fos.flush()
                fos.close()

                resolve(file.absolutePath)
            }

        }

        fun exportVoice(meeting: Meeting): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val file = File(voiceDir, "${meeting.id}.wav")
                val exportFile = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "${meeting.title.replace('/', '_').ifEmpty { System.currentTimeMillis() }}.wav"
                )
                exportFile.createNewFile()

                FileInputStream(file).use { fis ->
                    FileOutputStream(exportFile).use { fos ->
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = fis.read(buffer)
                            if (read == -1) {
                                break
                            }
                            fos.write(buffer, 0, read)
                            fos.flush()
                        }
                    }
                }
                resolve(exportFile.absolutePath)
            }
        }

        /**
         * Only composes the path and does not check whether the file exists.
         */
        fun getVoicePath(id: String): String {
            val file = File(voiceDir, "${id}.wav")
            return file.absolutePath
        }

        /**
         * Every failure path resolves with a fresh Robot(meeting.id): a missing file, a read
         * error, a parse error, or empty JSON, for which Gson returns null and the !! throws. This
         * method never calls reject.
         */
        fun loadRobot(meeting: Meeting): RxPromise<Robot, Throwable> {
            return RxPromise.create { resolve, reject ->
                try {
                    val file = File(aiDir, "${meeting.id}.json")
                    if (!file.exists()) {
                        resolve(Robot(meeting.id))
                        return@create
                    }
                    val bytes = readFileBytes(file.absolutePath)
                    val json = String(bytes)
                    val robot = Gson().fromJson<Robot>(json, Robot::class.java)
                    resolve(robot!!)
                } catch (e: Exception) {
                    resolve(Robot(meeting.id))
                }
            }
        }

        fun loadMeetings(keyword: String? = null): RxPromise<List<Meeting>, Throwable> {
            return RxPromise.create { resolve, reject ->
                val files = meetDir.listFiles()
                val meetings = mutableListOf<Meeting>()
                val gson = Gson()
                // 读取json文件
                files?.forEach {
                    val bytes = readFileBytes(it.absolutePath)
                    val json = String(bytes)
                    val meeting = gson.fromJson<Meeting>(json, Meeting::class.java)
                    // A blank keyword such as "  " counts as no filter. A non-blank keyword is
                    // matched untrimmed and case-sensitively as a substring of the title, any
                    // keyword or any summary.
                    if (keyword == null || keyword.trim().isEmpty()) {
                        meetings.add(meeting)
                    } else if (meeting.title.contains(keyword)
                        || meeting.keywords.any { it!!.contains(keyword) }
                        || meeting.summarys.any { it!!.contains(keyword) }
                    ) {
                        meetings.add(meeting)
                    }
                }
                // Sorts newest first: createTime values 200, 100 and 300 end up in the order 300,
                // 200, 100.
                meetings.sortWith { o1, o2 -> o2.createTime.compareTo(o1.createTime) }
                resolve(meetings)
            }
        }

        // 检查模型是否已存在
        fun isModelReady(): Boolean {
            // The models count as ready only when both of these files exist. Other files in those
            // folders are not checked.
            val modelPun = File(modelDir, "sherpa-onnx-punct-ct-transformer-zh-en-vocab272727-2024-04-12/model.onnx")
            if (!modelPun.exists()) {
                return false
            }
            val modelZipformer = File(modelDir, "sherpa-onnx-streaming-zipformer-small-bilingual-zh-en-2023-02-16/encoder-epoch-99-avg-1.onnx")
            if (!modelZipformer.exists()) {
                return false
            }
            return true
        }

        // 根据路径读取文件
        fun readFileBytes(filePath: String): ByteArray {
            val inputStream: InputStream = if (filePath.startsWith("content://")) {
                BaseApplication.appContext.contentResolver.openInputStream(Uri.parse(filePath))!!
            } else {
                FileInputStream(File(filePath))
            }
            // Reads the whole source into memory in 1 KB chunks, and use closes both streams even
            // if a read throws.
            return inputStream.use { input ->
                ByteArrayOutputStream().use { output ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) {
                            break
                        }
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
            }
        }

        /**
         * Overwrites the existing meetDir/<id>.json, so saving a meeting again replaces it in
         * place. The JSON is encoded in the default charset, which is also what loadMeetings
         * decodes with.
         */
        fun saveMeeting(meeting: Meeting): RxPromise<Boolean, Throwable> {
            return RxPromise.create { resolve, reject ->
                val json = Gson().toJson(meeting)
                val file = File(meetDir, "${meeting.id}.json")
                file.createNewFile()

                val fos = FileOutputStream(file)
                fos.write(json!!.toByteArray())
                fos.flush()
                fos.close()
                resolve(true)
            }
        }

        /**
         * Pairs with loadRobot: writing under robot.id makes the next loadRobot for that meeting
         * id read this file.
         */
        fun saveRobot(robot: Robot): RxPromise<Boolean, Throwable> {
            return RxPromise.create { resolve, reject ->
                val json = Gson().toJson(robot)
                val file = File(aiDir, "${robot.id}.json")
                file.createNewFile()
                val fos = FileOutputStream(file)
                fos.write(json!!.toByteArray())
                fos.flush()
                fos.close()
                resolve(true)
            }
        }

        /**
         * The default fileId is a new random name on each call. A given fileId that already exists
         * is overwritten. The source can be anything readFileBytes accepts, including content
         * URIs.
         */
        fun saveImage(
            filePath: String,
            fileId: String = "${UUID.randomUUID()}.jpg"
        ): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val image = File(imageDir, fileId)
                image.createNewFile()

                val fos = FileOutputStream(image)
                fos.write(readFileBytes(filePath))
                fos.flush()
                fos.close()
                resolve(image.absolutePath)
            }
        }

        // 保存文件
        @Throws(IOException::class)
        fun saveLocalFile(fileName: String, byteArray: ByteArray): File {
            //判断文件是否存在，若文件已经存在则直接返回
            val file = File(localDir, fileName)
            // When the file exists, byteArray is ignored, so calling again with the same name and
            // new bytes keeps the old content.
            if (file.exists()) {
                return file
            }
            file.createNewFile()
            val fos = FileOutputStream(file)
            fos.write(byteArray)
            fos.flush()
            fos.close()
            return file
        }
    }
}
