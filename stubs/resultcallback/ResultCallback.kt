// Stand-in for the media picker library's result callback (SelectFilePopup).
package resultcallback

import java.util.ArrayList

interface ResultCallback<T> {
    fun onResult(result: ArrayList<T?>)

    fun onCancel()
}
