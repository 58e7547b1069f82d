// Stand-in for the picture selector library's picked item (MeettingActivity): the picked file's
// path.
package selectorentity

class MediaItem(val path: String?)
