// Stand-in for the media picker library's picked item (SelectFilePopup): the picked file's path.
package mediaitem

class MediaItem(private val filePath: String?) {
    fun getFilePath(): String? = filePath
}
