// Stand-in for the media picker library's mime type choices (SelectFilePopup).
package mimetype

object MimeTypes {
    // Media a recording can be transcribed from.
    fun media(): Array<String> = arrayOf("video/*", "audio/*")
}
