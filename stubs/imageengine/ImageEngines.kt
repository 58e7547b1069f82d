// Stand-in for the media picker library's image engine (SelectFilePopup). The library's own
// gallery drew thumbnails with it; the stand-in opens the system picker, which draws its own, so
// the engine is only handed over.
package imageengine

class ImageEngines private constructor() {
    companion object {
        fun create(): ImageEngines = ImageEngines()
    }
}
