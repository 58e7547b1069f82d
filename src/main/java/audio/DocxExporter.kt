package audio

import android.content.Context
import android.os.Environment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileOutputStream

object DocxExporter {
    /**
     * Writes [text] as a Word document named "<title>.docx" in Downloads, one paragraph per line,
     * and resolves with the file. A '/' in the title is written as '_', so the file stays in
     * Downloads. A file of the same name is replaced.
     */
    fun exportDocx(context: Context, text: String, title: String): RxPromise<File, Throwable> {
        return RxPromise.create { resolve, reject ->
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "${title.replace('/', '_')}.docx"
            )
            XWPFDocument().use { document ->
                for (line in text.split("\n")) {
                    document.createParagraph().createRun().setText(line)
                }
                FileOutputStream(file).use { document.write(it) }
            }
            resolve(file)
        }
    }
}
